/*
 * Answers through a callback whether content is locked for the current profile, and keeps a
 * temporary unlock window. The window and its adult and rating grants live in the companion, so
 * every instance shares them. setParentLockTempEnabled widens those grants, and checkIfLocked
 * reads them. Ratings are compared by their digits only.
 */
package co.quarevio.spectartv.utils

import co.quarevio.spectartv.data.model.isParentControlEnabled
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import org.koin.core.KoinComponent
import org.koin.core.inject

/** Parental lock checks; a right PIN unlocks for ConfigRepository.restrictionsResetTimer() ms. */
class LockVideoUtil : KoinComponent {
    private val userRepository: UserRepository by inject()
    private val configRepository: ConfigRepository by inject()

    fun checkIfLocked(isAdult: Boolean, rating: String?, isCatalogAdult: Boolean? = false, callback: (Boolean) -> Unit) {
        val profile = userRepository.getUserProfileData()
        if (profile == null || !profile.isParentControlEnabled()) return callback(false)
        val unlocked = System.currentTimeMillis() < unlockedUntil
        val level = ratingValue(rating)
        val adultLocked = (isAdult || isCatalogAdult == true) && !(unlocked && tempAdult)
        val maxLevel = profile.rating?.let { ratingValue(it) } ?: Int.MAX_VALUE
        // Example: the profile rating is "12" and the content is "16", so 16 > 12 and it is
        // locked, unless an unexpired unlock granted tempRating 16 or more. A profile without a
        // rating never locks by rating.
        val ratingLocked = level > maxLevel && !(unlocked && level <= tempRating)
        callback(adultLocked || ratingLocked)
    }

    fun setParentLockTempEnabled(isAdult: Boolean, rating: String?) {
        val valid = System.currentTimeMillis() < unlockedUntil
        tempAdult = isAdult || valid && tempAdult
        tempRating = maxOf(ratingValue(rating), if (valid) tempRating else 0)
        unlockedUntil = System.currentTimeMillis() + configRepository.restrictionsResetTimer()
    }

    fun takeHigherRating(a: String?, b: String?): String? = listOfNotNull(a, b).maxByOrNull { ratingValue(it) }

    /**
     * Keeps only the digits, so "16+" gives 16, while null or a string with no digits gives 0.
     */
    private fun ratingValue(rating: String?) = rating?.filter { it.isDigit() }?.toIntOrNull() ?: 0

    companion object {
        private var unlockedUntil = 0L
        private var tempAdult = false
        private var tempRating = 0
    }
}
