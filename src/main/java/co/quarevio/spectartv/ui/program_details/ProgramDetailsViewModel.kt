/*
 * Backs a programme details screen by keeping the current programme and its watch list entry in a
 * ProgramDetailsViewState and calling UserRepository through safeRepositoryApiCall. Results come
 * back either through the caller's callbacks or through viewEvent. The reminder create and delete
 * calls read viewState.reminder, so setData or a fetch has to set the programme first.
 * fetchEpgDataWithReminder chains two requests: it loads the reminder list, and only a matching
 * reminder leads on to fetching the programme info.
 */
package co.quarevio.spectartv.ui.program_details

import androidx.lifecycle.MutableLiveData

import co.quarevio.spectartv.data.model.ChannelData
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.Reminder
import co.quarevio.spectartv.data.model.ReminderListResponse
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel
import co.quarevio.spectartv.utils.JsonUtil
import co.quarevio.spectartv.utils.LoggerUtil

class ProgramDetailsViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    /**
     * Carries the outcome of reminder creation and deletion to observers.
     */
    val viewEvent: MutableLiveData<ProgramDetailsEvent> by lazy { MutableLiveData<ProgramDetailsEvent>() }
    val viewState = ProgramDetailsViewState()

    fun setData(programData: EpgProgramme) {
        viewState.reminder = programData
    }

    fun getCurrentChannelData(channelId: String, function: (ChannelData) -> Unit) {
        safeRepositoryApiCall(
            { userRepository.channelListRequest() },
            { channelData ->
                channelData.body()?.forEach {
                    // Every channel whose id matches fires the callback; if none matches, it never
                    // fires.
                    if (it.id == channelId) function(it)
                }
            })
    }

    fun getUserContentList(programId: String?, callBack: (Boolean) -> Unit) {
        // A null id answers false without making a request.
        if (programId == null) {
            callBack(false)
            return
        }
        safeRepositoryApiCall(
            { userRepository.userContentList() },
            {
                it.body()?.let { res ->
                    res.filter { content -> content.epgProgramId == programId }.forEach { data ->
                        if (data.offset == null) {
                            viewState.watchListData = data
                            callBack(true)
                            // Leaving the lambda here skips the callBack(false) below.
                            return@safeRepositoryApiCall
                        }
                    }
                }
                // Also reached when the body is null or nothing matches.
                callBack(false)
            }
        )
    }

    fun addToWatchList(videoId: String, programId: String, callBack: () -> Unit) {
        LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: Set user content $videoId")
        safeRepositoryApiCall(
            { userRepository.addToWatchList(videoId, programId) },
            {
                // With a null body the callback never runs; if several entries match, the last one
                // is kept.
                it.body()?.let { res ->
                    res.forEach { data ->
                        if (data.epgProgramId == programId) {
                            viewState.watchListData = data
                        }
                    }
                    callBack()
                }
            }
        )
    }

    fun removeFromWatchList(id: String, callBack: () -> Unit) {
        LoggerUtil().log(LoggerUtil.LOG.DEBUG, "Event: remove user content $id")

        safeRepositoryApiCall(
            { userRepository.removeFromWatchList(id) },
            {
                // The callback runs only when the response has a body.
                it.body()?.let {
                    callBack()
                }
            }
        )
    }

    fun getChannelImage(id: String?): String {
        return userRepository.getCompressedImage(id)
    }

    fun getCompressedImage(id: String?): String {
        return userRepository.getCompressedImage(null, id)
    }

    fun createReminder() {
        safeRepositoryApiCall(
            { userRepository.reminderCreate(viewState.reminder?.epgAttributes?.id.toString(), viewState.reminder?.epgAttributes?.channel.toString()) },
            { response ->
                response.body()?.let {
                    viewState.reminder?.reminder = true
                    // Keeps the server id so that deleteReminder can send it later.
                    viewState.reminder?.reminderId = it.reminder?.id
                    viewEvent.value = ProgramDetailsEvent.ReminderCreate
                }
            }
        )
    }

    fun deleteReminder() {
        safeRepositoryApiCall(
            { userRepository.reminderDelete(viewState.reminder?.reminderId.toString()) },
            { response ->
                response.body()?.let {
                    viewState.reminder?.reminder = false
                    viewEvent.value = ProgramDetailsEvent.ReminderDelete
                }
            }
        )
    }

    fun fetchEpgDataWithReminder(epgId: String, callBack: (EpgProgramme) -> Unit) {
        // If several reminders share the programme id, the programme info is fetched once for each
        // of them.
        fetchReminder(epgId) { reminder ->
            fetchEpgData(epgId){
                it.reminder = true
                it.reminderId = reminder.id
                callBack(it)
            }
        }
    }

    fun fetchEpgData(epgId: String, callBack: (EpgProgramme) -> Unit) {
        safeRepositoryApiCall(
            { userRepository.fetchEpgInfo(epgId) },
            { response ->
                response.body()?.let {
                    it.programme?.let { data ->
                        callBack(data)
                    }
                }
            }
        )
    }

    fun fetchReminder(epgId: String, callBack: (Reminder) -> Unit) {
        safeRepositoryApiCall(
            { userRepository.reminderList() },
            { response ->
                val responseString = response.body()?.string().toString()
                    .replace("\"description\":{}", "\"description\":\"\"")
                // A single reminder comes as an object; wrap it in an array so it parses as a list
                val data = if (responseString.contains("\"reminder\":{")) {
                    // The body is assumed to end in two closing braces, so {"reminder":{"id":"1"}}
                    // becomes {"reminder":[{"id":"1"}}, is trimmed to {"reminder":[{"id":"1", and
                    // then becomes {"reminder":[{"id":"1"}]}.
                    val truncated = responseString
                        .replace("\"reminder\":{","\"reminder\":[{")
                        .let { it.substring(0, it.length - 2) }
                    truncated + "}]}"
                } else responseString
                // If parsing fails the result is null, so no callback runs.
                val reminderListResponse = try {
                    JsonUtil.moshi.adapter(ReminderListResponse::class.java).fromJson(data)}
                catch (e: Exception) {null}
                reminderListResponse?.reminder?.forEach {
                    if (it.programeId == epgId) {
                        callBack(it)
                    }
                }
            }
        )
    }

    /**
     * This screen needs no state restored when going back.
     */
    override fun setDataForBack() {
    }
}
