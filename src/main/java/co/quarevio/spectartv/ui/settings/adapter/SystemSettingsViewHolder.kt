/*
 * Binds the system-settings row from a UserProfile: localized labels, the push-notification and
 * mobile-data switches, and rows for interface, subtitle and audio language. ConfigRepository
 * supplies the switch colours, and UserRepository turns language codes into display names. User
 * actions are not applied here; they are forwarded to an optional SettingsListener. Which rows are
 * visible depends on Config flavour checks.
 */
package co.quarevio.spectartv.ui.settings.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.UserProfile
import co.quarevio.spectartv.data.model.getLanguageList
import co.quarevio.spectartv.data.model.isPushNotification
import co.quarevio.spectartv.data.model.useMobileNetwork
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.setSwitchColor
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.Localization
import org.koin.core.KoinComponent
import org.koin.core.inject

class SystemSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent  {
    /**
     * Both repositories are resolved lazily through Koin on first access in bindView.
     */
    private val userRepository: UserRepository by inject()
    private val configRepository: ConfigRepository by inject()

    fun bindView(userProfile: UserProfile?, settingsListener: SettingsListener?) {
        // A null profile returns before anything is touched, so the row keeps the text and
        // listeners it already had.
        if (userProfile == null) return
        itemView.findViewById<TextView>(R.id.useMobileDataLabel).text = Localization.getByResName("lbl_use_3g")
        itemView.findViewById<TextView>(R.id.notificationLabel).text = Localization.getByResName("lbl_push_notifications")
        itemView.findViewById<TextView>(R.id.languageLabel).text = Localization.getByResName("lbl_gui_language")

        // Cgt and Neon hide the interface-language row, but its click listener is still attached
        // further down.
        if (Config.isCgt() || Config.isNeon()) {
            itemView.findViewById<ConstraintLayout>(R.id.languageHolder).hide()
        } else itemView.findViewById<ConstraintLayout>(R.id.languageHolder).show()

        itemView.findViewById<SwitchCompat>(R.id.notification).setSwitchColor(
            configRepository.selectedColor,
            configRepository.getInActiveColor()
        )
        itemView.findViewById<SwitchCompat>(R.id.notification).isChecked = userProfile.isPushNotification()
        // The listener is attached after the initial state is set, so assigning the profile's
        // value does not go through this bind's listener. The mobile-data switch below uses the
        // same order.
        itemView.findViewById<SwitchCompat>(R.id.notification).setOnCheckedChangeListener { _, isChecked ->
            settingsListener?.onNotificationSwitch(isChecked)
        }

        itemView.findViewById<SwitchCompat>(R.id.useMobileData).setSwitchColor(
            configRepository.selectedColor,
            configRepository.getInActiveColor()
        )
        itemView.findViewById<SwitchCompat>(R.id.useMobileData).isChecked = userProfile.useMobileNetwork()
        itemView.findViewById<SwitchCompat>(R.id.useMobileData).setOnCheckedChangeListener { _, isChecked ->
            settingsListener?.onUseMobileDataSwitch(isChecked)
        }

        var appLanguageName: String? = ""
        // The let only skips a null code. Every list entry with that code rewrites the label, so
        // with duplicate codes the last entry's name wins. For example, code "en" matching an
        // entry mapped to "English" gives the lbl_gui_language text plus " (English)". A null
        // mapped name leaves only a trailing space, and no match keeps the plain label set above.
        userProfile.applicationLanguage?.let {
            for (language in userRepository.userConfigData.getLanguageList() ?: emptyList()) {
                if (language.code == userProfile.applicationLanguage) {
                    appLanguageName = userRepository.mapLanguageCodeToName(language.code, language.name)
                    appLanguageName = if (appLanguageName != null) {
                        "($appLanguageName)"
                    } else ""
                    itemView.findViewById<TextView>(R.id.languageLabel).text = Localization.getByResName("lbl_gui_language") + " $appLanguageName"
                }
            }
        }

        itemView.findViewById<ConstraintLayout>(R.id.languageHolder).setOnSafeClickListener {
            settingsListener?.onLanguageClick(userProfile)
        }

        var localCaptionLanguage: String? = ""
        // The caption label is rewritten only when the profile has a caption code, built like the
        // interface-language label. Otherwise the text already in the view stays. Audio below
        // follows the same pattern.
        userProfile.captionLanguage?.let {
            localCaptionLanguage = userRepository.mapCaptionCodeToName(it)
            localCaptionLanguage = if (localCaptionLanguage != null) {
                "($localCaptionLanguage)"
            } else ""
            itemView.findViewById<TextView>(R.id.captionLanguageLabel).text = Localization.getByResName("lbl_subtitles_language") + " $localCaptionLanguage"
        }
        var localAudioLanguage: String? = ""
        userProfile.audioLanguage?.let {
            localAudioLanguage = userRepository.mapAudioCodeToName(it)
            localAudioLanguage = if (localAudioLanguage != null) {
                "($localAudioLanguage)"
            } else ""
            itemView.findViewById<TextView>(R.id.audioLanguageLabel).text = Localization.getByResName("lbl_audio") + " $localAudioLanguage"
        }

        // Moviemix shows only the caption row, while the other four flavours show both caption and
        // audio. Nothing here hides these holders, so other flavours keep their current
        // visibility.
        if (Config.isMoviemix() || Config.isMKSVOD() || Config.isRTSSVOD() || Config.isTouch() || Config.isDigitAlb()) {
            itemView.findViewById<ConstraintLayout>(R.id.captionLanguageHolder).show()
        }
        if (Config.isMKSVOD() || Config.isRTSSVOD() || Config.isTouch() || Config.isDigitAlb()) {
            itemView.findViewById<ConstraintLayout>(R.id.audioLanguageHolder).show()
        }

        itemView.findViewById<ConstraintLayout>(R.id.captionLanguageHolder).setOnSafeClickListener {
            settingsListener?.onCaptionLanguageClick(userProfile)
        }
        itemView.findViewById<ConstraintLayout>(R.id.audioLanguageHolder).setOnSafeClickListener {
            settingsListener?.onAudioLanguageClick(userProfile)
        }
        itemView.findViewById<TextView>(R.id.appVersion).text = "1.1.1"

        // This only hides, so flavours outside the check keep the notification row's current
        // visibility. Moviemix and MKSVOD therefore show caption rows but no notification switch.
        if (Config.isMoviemix() || Config.isMKSVOD() || Config.isCgt()) {
            itemView.findViewById<ConstraintLayout>(R.id.notificationHolder).hide()
        }
    }
}
