package co.quarevio.spectartv.data.repository

import android.graphics.Color
import co.quarevio.spectartv.data.model.AppBranding

/** Branding colours and restriction settings from the config (the profile's branding as fallback). */
class ConfigRepository(private val userRepository: UserRepository) {
    val appBrandingData: AppBranding?
        get() = userRepository.userConfigData?.applicationBranding ?: userRepository.getUserProfileData()?.applicationBranding

    val selectedColor: Int
        get() = parseColor(appBrandingData?.selectedColor, "#E91E63")

    /** The selected colour at 40% alpha. */
    val selectedColorWithAlpha: Int
        get() = selectedColor and 0xFFFFFF or 0x66000000

    fun getInActiveColor() = parseColor(appBrandingData?.inActiveColor, "#9E9E9E")

    fun getLoaderColor() = parseColor(appBrandingData?.loaderColor, "#E91E63")

    /** How long a right PIN unlocks, in ms (config value in seconds, default 5 minutes). */
    fun restrictionsResetTimer(): Long =
        (userRepository.userConfigData?.restrictionsResetTimerValue?.toLongOrNull() ?: 300) * 1000

    private fun parseColor(hex: String?, default: String): Int =
        hex?.let { runCatching { Color.parseColor(if (it.startsWith("#")) it else "#$it") }.getOrNull() } ?: Color.parseColor(default)
}
