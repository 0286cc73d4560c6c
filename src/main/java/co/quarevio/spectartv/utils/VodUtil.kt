package co.quarevio.spectartv.utils

object VodUtil {
    /** The watched percentage (0..100), 0 when either value is missing. */
    fun getProgressFromOffset(current: String?, max: String?): Int {
        val c = current?.toDoubleOrNull() ?: return 0
        val m = max?.toDoubleOrNull()?.takeIf { it > 0 } ?: return 0
        return (c * 100 / m).toInt().coerceIn(0, 100)
    }
}
