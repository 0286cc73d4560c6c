/*
 * Holds a user's profile as Moshi reads it from JSON: identity, session and streaming tokens, DRM
 * settings, device limits, subscription and preference values. Every property is nullable, and
 * many counts, flags and dates are kept as strings.
 */
package co.quarevio.spectartv.data.model

import com.squareup.moshi.Json

/**
 * Each Json annotation names the JSON key that fills the property, so a property can be renamed
 * freely (packages already fills userPackages) but changing the annotation breaks parsing. Four
 * properties are val and cannot be reassigned after parsing; the others are var.
 */
data class UserProfile(
        @Json(name = "id") var id: Int?,
        @Json(name = "first_name") var firstName: String?,
        @Json(name = "last_name") var lastName: String?,
        @Json(name = "email") var email: String?,
        @Json(name = "country") var country: CountryAttributes?,
        @Json(name = "partner_id") var partnerId: String?,
        @Json(name = "subscriber_id") var subscriberId: String?,
        @Json(name = "application_language") var applicationLanguage: String?,
        @Json(name = "application_branding") val applicationBranding: AppBranding?,
        @Json(name = "session_token") var sessionToken: String?,
        @Json(name = "secure_streaming_token") var secureStreamingToken: String?,
        @Json(name = "drm") var drm: Drm?,
        @Json(name = "max_allowed_devices") var maxAllowedDevices: String?,
        @Json(name = "active_devices") var activeDevices: String?,
        @Json(name = "services") var services: Services?,
        @Json(name = "rating") var rating: String?,
        @Json(name = "pin_code") var pinCode: String?,
        @Json(name = "use_mobile_networks") var useMobileNetwork: String?,
        @Json(name = "subscription") var subscription: Subscription?,
        @Json(name = "packages") val userPackages: UserPackages?,
        @Json(name = "subscription_expiration_date") val subscriptionExpirationDate: String?,
        @Json(name = "adult_enable") val adultEnable: String?,
        @Json(name = "caption_language") var captionLanguage: String?,
        @Json(name = "audio_language") var audioLanguage: String?,
        @Json(name = "push_notifications") var pushNotifications: String?
)
