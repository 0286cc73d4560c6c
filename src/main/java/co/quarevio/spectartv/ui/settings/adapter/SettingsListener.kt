/*
 * Callbacks from the settings rows to their host, which SettingsFragment implements by opening
 * screens or pickers or by saving profile fields.
 */
package co.quarevio.spectartv.ui.settings.adapter

import co.quarevio.spectartv.data.model.UserProfile

interface SettingsListener {
    fun openActiveDevices()
    fun openDeviceActivation()
    fun openRating(userProfile: UserProfile)
    fun parentalControlSwitch(enabled: Boolean)
    fun onNotificationSwitch(isChecked: Boolean)
    fun onUseMobileDataSwitch(isChecked: Boolean)
    fun onLanguageClick(userProfile: UserProfile)
    fun onCaptionLanguageClick(userProfile: UserProfile)
    fun onAudioLanguageClick(userProfile: UserProfile)
}
