/*
 * Writes messages to the Android log at the chosen priority, always under one fixed tag.
 */
package co.quarevio.spectartv.utils

import android.util.Log

class LoggerUtil {
    enum class LOG(val priority: Int) { DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

    fun log(level: LOG, message: String) {
        Log.println(level.priority, "SpectarTV", message)
    }
}
