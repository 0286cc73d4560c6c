/*
 * Maps the parts of the config and the profile that the app reads, and adds null-tolerant
 * accessors over them. The accessors walk nested optional objects and return null as soon as a
 * level is missing. Callers can therefore use them before the config or profile has loaded.
 */
package co.quarevio.spectartv.data.model

import com.squareup.moshi.Json

/** The parts of the config and the profile that the app reads. */
data class Modules(@Json(name = "parental_control") val parentalControl: String? = null)

data class Variables(@Json(name = "share_url") val shareUrl: String? = null)

data class ParentalControlValue(@Json(name = "values") val values: List<String>? = null)

data class Language(@Json(name = "code") val code: String, @Json(name = "name") val name: String?)

data class UserLanguages(@Json(name = "language") val language: List<Language>? = null)

data class AudioLanguages(@Json(name = "language") val language: List<Language>? = null)

data class CaptionLanguagesObject(@Json(name = "language") val language: List<Language>? = null)

data class AppBranding(
    @Json(name = "logo") val appBrandingLogo: String? = null,
    @Json(name = "selected_color") val selectedColor: String? = null,
    @Json(name = "inactive_color") val inActiveColor: String? = null,
    @Json(name = "loader_color") val loaderColor: String? = null
)

data class CountryAttributes(@Json(name = "name") val name: String? = null)

class Drm

class Services

data class Subscription(@Json(name = "name") val name: String? = null)

data class UserPackage(@Json(name = "name") val name: String?)

data class UserPackages(@Json(name = "package") val userPackage: List<UserPackage>? = null)

/**
 * The receiver may be null, as UserRepository.userConfigData is until the config call succeeds.
 */
fun UserConfigData?.getLanguageList(): List<Language>? = this?.languages?.language

fun UserConfigData?.getParentalControlList(): List<String>? = this?.parentalControlValues?.values

fun UserProfile.getCountry(): String? = country?.name

/**
 * The subscription name wins; otherwise the first listed package's name is used, and null comes
 * back when neither is present.
 */
fun UserProfile.getUserPackageName(): String? = subscription?.name ?: userPackages?.userPackage?.firstOrNull()?.name

fun UserProfile.isParentControlEnabled(): Boolean = adultEnable == "0"

/**
 * Flags arrive as strings: only "1" reads as true, and any other value, null included, reads as
 * false.
 */
fun UserProfile.isPushNotification(): Boolean = pushNotifications == "1"

fun UserProfile.useMobileNetwork(): Boolean = useMobileNetwork == "1"
