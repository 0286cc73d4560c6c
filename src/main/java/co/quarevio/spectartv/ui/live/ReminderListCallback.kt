/*
 * Converts a reminder-list HTTP response into the view model's reminder list: it patches the body
 * text, parses it with Moshi, stores the result in the shared view state, and runs the callback
 * last in every case.
 */
package co.quarevio.spectartv.ui.live

import co.quarevio.spectartv.data.model.ReminderListResponse
import co.quarevio.spectartv.utils.JsonUtil
import okhttp3.ResponseBody
import retrofit2.Response

internal class ReminderListCallback(
    private val callback: () -> Unit,
    private val model: LiveTvViewModel,
) : (Response<ResponseBody>) -> Unit {
    override fun invoke(response: Response<ResponseBody>) {
        // Empty description objects become empty strings before parsing; a missing body yields the
        // text "null".
        val jsonString =
            response.body()?.string().toString().replace("\"description\":{}", "\"description\":\"\"")
        // A single reminder comes as an object; wrap it into an array so it parses as a list
        val jsonStringUpdate = if (jsonString.contains("\"reminder\":{")) {
            val replaceJsonString = jsonString.replace("\"reminder\":{", "\"reminder\":[{")
            // Drops the final two characters, expected to be the reminder object's and root's
            // closing braces, and closes the new array, so ...}} becomes ...}]}.
            replaceJsonString.substring(0, replaceJsonString.length - 2) + "}]}"
        } else {
            jsonString
        }
        val reminderListResponse: ReminderListResponse? = try {
            JsonUtil.moshi.adapter(ReminderListResponse::class.java)
                .fromJson(jsonStringUpdate)
        } catch (e: Exception) {
            // A parse failure leaves the stored reminder list untouched.
            null
        }

        reminderListResponse?.reminder?.let { reminder ->
            model.viewState.reminderList = reminder.toMutableList()
            model.checkForReminders()
        }
        callback()
    }
}
