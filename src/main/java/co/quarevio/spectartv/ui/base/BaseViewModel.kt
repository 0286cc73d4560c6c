/*
 * Shared base for view models. safeRepositoryApiCall runs a Retrofit call in viewModelScope on the
 * IO dispatcher and routes the outcome: a 2xx response goes to onSuccess, other codes set
 * errorMessage, and an IOException sets errorConnectionMessage and remembers a closure that
 * repeats the call. retryConnection replays that closure once. fetchSideMenu and navigate build on
 * this to deliver menus and navigation events.
 */
package co.quarevio.spectartv.ui.base

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import co.quarevio.spectartv.data.model.ErrorResponse
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.model.filterSideMenuList
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.utils.Event
import co.quarevio.spectartv.utils.JsonUtil
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.NavigationEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.get
import retrofit2.Response
import java.io.IOException

open class BaseViewModel : ViewModel(), KoinComponent {
    val navigationEvent = MutableLiveData<Event<NavigationEvent>?>()
    val errorMessage = MutableLiveData<String>()
    val errorConnectionMessage = MutableLiveData<String>()
    /**
     * Holds only the latest connection failure; a second failure overwrites the first retry.
     */
    private var failedCall: (() -> Unit)? = null

    /** Runs call on IO; onSuccess gets a 2xx answer on Main, errors go to the error LiveData. */
    fun <T> safeRepositoryApiCall(call: suspend () -> Response<T>, onSuccess: (Response<T>) -> Unit) {
        viewModelScope.launch {
            try {
                // withContext runs the call on IO and resumes on viewModelScope's main dispatcher,
                // so onSuccess and the LiveData writes happen on the main thread.
                val response = withContext(Dispatchers.IO) { call() }
                // A non-2xx response does not throw; its text goes to errorMessage. Only
                // IOException is caught below.
                if (response.isSuccessful) onSuccess(response) else errorMessage.value = errorText(response)
            } catch (e: IOException) {
                // Captures both call and onSuccess, so a retry repeats the same request with the
                // same handler.
                failedCall = { safeRepositoryApiCall(call, onSuccess) }
                errorConnectionMessage.value = Localization.getByResName("lbl_no_connection")
            }
        }
    }

    private fun errorText(response: Response<*>): String {
        // The error body can be read once; an absent body gives null.
        val body = response.errorBody()?.string()
        // Example: the body {"message":"Bad"} gives "Bad". A non-JSON body fails inside
        // runCatching, yields null, and falls back to the HTTP reason phrase.
        val message = body?.let { runCatching { JsonUtil.moshi.adapter(ErrorResponse::class.java).fromJson(it)?.message }.getOrNull() }
        return message ?: response.message()
    }

    /** Runs the last call that failed for lack of connection again. */
    fun retryConnection(context: Context) {
        // Cleared before the call runs, so a second retry with no new failure does nothing.
        val call = failedCall ?: return
        failedCall = null
        call()
    }

    open fun setDataForBack() {}

    /** The server's side menu, filtered to the home entry's children. */
    fun fetchSideMenu(callback: (List<UserSideMenu>) -> Unit) {
        // A null body is passed on as an empty list. The repository comes from Koin because the
        // base class takes no constructor arguments.
        safeRepositoryApiCall({ get<UserRepository>().sideMenuRequest() }) { callback(filterSideMenuList(it.body().orEmpty())) }
    }

    fun navigate(directions: NavDirections) {
        // postValue can be called from any thread; the value reaches observers later, on the main
        // thread.
        navigationEvent.postValue(Event(NavigationEvent.To(directions)))
    }
}
