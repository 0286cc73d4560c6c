/*
 * Fills one settings row with a user's profile: localized labels, profile values and click
 * handlers that forward to a SettingsListener. bindView saves the profile and listener in fields,
 * and the click handlers read those fields later. The parental-control switch can't be toggled
 * directly. Tapping its holder opens a PinCheckDialog, and only after a correct PIN does the
 * switch flip, the rating row show or hide, and the listener hear of the change. A wrong PIN shows
 * a snackbar and sets the holder's click handler again.
 */
package co.quarevio.spectartv.ui.settings.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.getCountry
import co.quarevio.spectartv.data.model.getUserPackageName
import co.quarevio.spectartv.data.model.isParentControlEnabled
import co.quarevio.spectartv.data.model.UserPackage
import co.quarevio.spectartv.data.model.UserProfile
import co.quarevio.spectartv.data.model.getParentalControlList
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.setSwitchColor
import co.quarevio.spectartv.extensions.showSnackbar
import co.quarevio.spectartv.ui.dialog.PinCheckDialog
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.Localization.getByResName
import co.quarevio.spectartv.utils.LoggerUtil

import org.koin.core.KoinComponent
import org.koin.core.inject

class UserSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    internal val userRepository: UserRepository by inject()
    private val configRepository: ConfigRepository by inject()

    /**
     * Kept as a field because the holder's click handler reads the PIN code from it when tapped,
     * so it uses the most recently bound profile.
     */
    private var userProfile: UserProfile? = null
    private var settingsListener: SettingsListener? = null

    fun bindView(
        userProfile: UserProfile?,
        settingsListener: SettingsListener?,
        currentUserPackageList: List<UserPackage>?
    ) {
        this.userProfile = userProfile
        this.settingsListener = settingsListener

        // With a null profile nothing is written, so a recycled row keeps the texts and listeners
        // of its earlier bind.
        if (userProfile != null) {
            itemView.findViewById<TextView>(R.id.userNameLabel).text = getByResName("lbl_name")
            itemView.findViewById<TextView>(R.id.emailLabel).text = getByResName("lbl_email")
            itemView.findViewById<TextView>(R.id.userPackageLabel).text =
                getByResName("lbl_subscriber_packages")
            itemView.findViewById<TextView>(R.id.dateOfBirthLabel).text =
                getByResName("lbl_register_birthday")
            itemView.findViewById<TextView>(R.id.genderLabel).text = getByResName("lbl_gender")
            itemView.findViewById<TextView>(R.id.countryLabel).text =
                getByResName("lbl_profile_country")
            itemView.findViewById<TextView>(R.id.maxNumOfDeviceLabel).text =
                getByResName("lbl_max_devices")
            itemView.findViewById<TextView>(R.id.smartTvActivation).text =
                getByResName("lbl_smart_tv_activation")
            itemView.findViewById<TextView>(R.id.parentalControlSwitchLabel).text =
                getByResName("lbl_parental_control")
            itemView.findViewById<TextView>(R.id.subIdLabel).text = getByResName("lbl_subscriber_id")
            itemView.findViewById<TextView>(R.id.userName).text =
                userProfile.firstName + " " + userProfile.lastName
            // Subscriber id, email and country are written only when present; a null or blank
            // value leaves the view's earlier text in place.
            userProfile.subscriberId?.let {
                itemView.findViewById<TextView>(R.id.subId).text = it
            }
            if (userProfile.email != null && !userProfile.email.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.email).text = userProfile.email
            }
            userProfile.getCountry()?.let {
                itemView.findViewById<TextView>(R.id.country).text = it
            }
            itemView.findViewById<TextView>(R.id.maxNumOfDevice).text = userProfile.maxAllowedDevices
            // The count is appended in parentheses, e.g. activeDevices 3 gives the localized label
            // followed by " (3)".
            itemView.findViewById<TextView>(R.id.activeDevice).text =
                getByResName("lbl_active_devices") + " (" + userProfile.activeDevices + ")"
            itemView.findViewById<ConstraintLayout>(R.id.activeDeviceListHolder).setOnSafeClickListener {
                settingsListener?.openActiveDevices()
            }

            // In the Neon config the activation row is hidden, but it still gets its click
            // listener on the next line.
            if (Config.isNeon()) itemView.findViewById<ConstraintLayout>(R.id.activateDeviceHolder).hide()
            itemView.findViewById<ConstraintLayout>(R.id.activateDeviceHolder).setOnSafeClickListener {
                settingsListener?.openDeviceActivation()
            }
            itemView.findViewById<TextView>(R.id.ratingText).text =
                getByResName("lbl_rating") + " (" + userProfile.rating + ")"
            itemView.findViewById<SwitchCompat>(R.id.parentalControlSwitch).isChecked =
                userProfile.isParentControlEnabled()
            // The rating row is only hidden here; the PIN success path in setupParentControlSwitch
            // is what shows it again.
            if (!userProfile.isParentControlEnabled()) itemView.findViewById<ConstraintLayout>(R.id.ratingHolder).hide()
            setupParentControlSwitch()
            itemView.findViewById<ConstraintLayout>(R.id.ratingHolder).setOnSafeClickListener {
                settingsListener?.openRating(userProfile)
            }

            itemView.findViewById<SwitchCompat>(R.id.parentalControlSwitch).setSwitchColor(
                configRepository.selectedColor, configRepository.getInActiveColor()
            )
            // Falls back to "-" when the profile has no package name; a non-null
            // currentUserPackageList below overwrites this text.
            itemView.findViewById<TextView>(R.id.userPackage).text = userProfile.getUserPackageName() ?: "-"
            // When the parental feature is off in Config, both the switch row and the rating row
            // are hidden, whatever the profile's own setting is.
            if (!Config.isParentalEnabled()) {
                itemView.findViewById<ConstraintLayout>(R.id.parentalControlSwitchHolder).hide()
                itemView.findViewById<ConstraintLayout>(R.id.ratingHolder).hide()
            }
            // Joins package names with ", ", e.g. names Basic and Sports give "Basic, Sports". An
            // empty list gives an empty text rather than "-".
            currentUserPackageList?.let { userPackages ->
                itemView.findViewById<TextView>(R.id.userPackage).text = userPackages.foldIndexed(
                    ""
                ) { idx, acc, userPackage ->
                    if (idx != 0) "$acc, ${userPackage.name}" else "$acc${userPackage.name}"
                }
            }
        }
    }

    private fun setupParentControlSwitch() {
        // The switch itself ignores taps, so its state changes only through the PIN callback in
        // checkPinBefore.
        itemView.findViewById<SwitchCompat>(R.id.parentalControlSwitch).isClickable = false
        itemView.findViewById<ConstraintLayout>(R.id.parentalControlSwitchHolder)
            .setOnClickListener {
                val parentControlSwitch =
                    itemView.findViewById<SwitchCompat>(R.id.parentalControlSwitch)
                // An unchecked switch means the tap asks to enable parental control (target true).
                // A checked one asks to disable it (target false).
                if (!parentControlSwitch.isChecked) {
                    checkPinBefore(userProfile?.pinCode, true) {
                        itemView.findViewById<ConstraintLayout>(R.id.ratingHolder).show()
                        // After enabling, the rating text shows the last level from the user
                        // config's parental control list.
                        val ratingLevel = userRepository.userConfigData.getParentalControlList()
                        itemView.findViewById<TextView>(R.id.ratingText).text =
                            getByResName("lbl_rating") + " (" + ratingLevel?.last() + ")"
                        settingsListener?.parentalControlSwitch(true)
                    }
                } else {
                    checkPinBefore(userProfile?.pinCode, false) {
                        itemView.findViewById<ConstraintLayout>(R.id.ratingHolder).hide()
                        settingsListener?.parentalControlSwitch(false)
                    }
                }
            }
    }

    /**
     * Opens a PIN dialog checked against code. On success it sets the switch to targetChecked and
     * then runs callBack; on failure callBack is never run.
     */
    private fun checkPinBefore(
        code: String?,
        targetChecked: Boolean,
        callBack: (() -> Unit)
    ) {
        LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: Show PIN popup")
        PinCheckDialog(itemView.context).apply {
            setParentalPin(code)

            onSuccess {
                LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: correct PIN")
                // The switch is moved to the requested state only after a correct PIN.
                // `targetChecked` is that target state.
                itemView.findViewById<SwitchCompat>(R.id.parentalControlSwitch).isChecked =
                    targetChecked
                callBack()
            }
            onFailure {
                itemView.showSnackbar(getByResName("lbl_parental_control_wrong_pin"))
                LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: wrong PIN!")
                // The switch was not changed, so re-registering the holder's click handler just
                // lets the user tap again to retry.
                setupParentControlSwitch()
            }
        }.create().show()
    }
}
