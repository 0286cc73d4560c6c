/*
 * Parses the middleware's UTC timestamps and formats them for display in the device's time zone
 * and locale. Every helper goes through toDate, so missing or unparsable input yields null, false,
 * zero or the given fallback instead of an exception.
 */
package co.quarevio.spectartv.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Parses "yyyy-MM-dd HH:mm:ss" UTC; null when missing or unparsable. */
private fun String?.toDate(): Date? = this?.let {
    try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
    } catch (e: Exception) {
        null
    }
}

private fun Date.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

fun String?.formatToTime(): String? = toDate()?.format("HH:mm")

/** Reports the minutes elapsed since start and the programme's length in minutes. */
fun getProgressFromEpgTime(start: String?, stop: String?, callback: (progress: Int, max: Int) -> Unit) {
    // Example: start 20:00, stop 21:00 and now 20:15 give progress 15 and max 60. Before the
    // start, progress is 0; after the stop, it is held at 60.
    val from = start.toDate()?.time ?: return callback(0, 0)
    val to = stop.toDate()?.time ?: return callback(0, 0)
    val max = ((to - from) / 60000).toInt().coerceAtLeast(0)
    callback(((System.currentTimeMillis() - from) / 60000).toInt().coerceIn(0, max), max)
}

fun isNow(start: String?, stop: String?): Boolean {
    val now = Date()
    return start.toDate()?.after(now) == false && stop.toDate()?.after(now) == true
}

/** For example "Mon 16.12. 20:00 - 21:00". */
fun String?.getReminderFromToFormat(stop: String?): String? {
    val from = toDate() ?: return null
    return from.format("EEE dd.MM. HH:mm") + (stop.toDate()?.let { " - " + it.format("HH:mm") } ?: "")
}

fun String?.isAfter(): Boolean = toDate()?.after(Date()) == true

fun String.getDateFormat(): String = toDate()?.format("dd.MM.yyyy") ?: this

/**
 * Converts seconds to whole minutes: "5400" gives "90 min", and a non-number gives "0 min".
 */
fun String.getDurationInMinutes(): String = "${(toLongOrNull() ?: 0) / 60} min"
