/*
 * Connects the main activity to UserRepository. Menu taps become one-shot events, while logout,
 * reminder cancelling and notification callbacks go through safeRepositoryApiCall with an empty
 * result block.
 */
package co.quarevio.spectartv.ui.activities

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class MainActivityViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    /** Each menu tap reaches the activity once, not again when a recreated activity observes. */
    val viewEvent = object : MutableLiveData<ActivityViewEvent>() {
        // One flag serves all observers. It starts as handled, so a new observer sees nothing, and
        // the first observer to receive an event consumes it.
        private var handled = true

        override fun setValue(value: ActivityViewEvent?) {
            handled = false
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in ActivityViewEvent>) =
            super.observe(owner) { if (!handled) { handled = true; observer.onChanged(it) } }
    }

    fun onMenuItemSelect(sideMenu: UserSideMenu) {
        // postValue may run on any thread; if two taps post before delivery, only the later one
        // arrives.
        viewEvent.postValue(ActivityViewEvent.SideMenuClick(sideMenu))
    }

    /** UserRepository.logout ends the session on the server, then locally (also on failure). */
    fun logoutUser() {
        safeRepositoryApiCall({ userRepository.logout() }) { }
    }

    fun cancelReminder(reminderId: Int) {
        safeRepositoryApiCall({ userRepository.reminderDelete(reminderId.toString()) }) { }
    }

    fun sendNotificationCallBack(url: String) {
        safeRepositoryApiCall({ userRepository.sendCallBack(url) }) { }
    }
}
