/*
 * Holds the app-wide brand as a mutable setting that defaults to TOUCH, with one check per brand.
 */
package co.quarevio.spectartv.utils

import co.quarevio.spectartv.data.repository.UserRepository
import org.koin.core.KoinComponent
import org.koin.core.get

object Config : KoinComponent {
    enum class Brand { CGT, NEON, TOUCH, DIGIT_ALB, MOVIEMIX, MKSVOD, RTSSVOD, RTS }

    var brand = Brand.TOUCH

    fun isCgt() = brand == Brand.CGT
    fun isNeon() = brand == Brand.NEON
    fun isTouch() = brand == Brand.TOUCH
    fun isDigitAlb() = brand == Brand.DIGIT_ALB
    fun isMoviemix() = brand == Brand.MOVIEMIX
    fun isMKSVOD() = brand == Brand.MKSVOD
    fun isRTSSVOD() = brand == Brand.RTSSVOD
    fun isRTS() = brand == Brand.RTS

    /**
     * Only template id "3" is portrait; null or any other id is not.
     */
    fun isPortraitTemplate(templateId: String?) = templateId == "3"

    /**
     * Parental control is on only when the modules flag is exactly "1"; a missing config or module
     * gives false.
     */
    fun isParentalEnabled() = get<UserRepository>().userConfigData?.modules?.parentalControl == "1"
}
