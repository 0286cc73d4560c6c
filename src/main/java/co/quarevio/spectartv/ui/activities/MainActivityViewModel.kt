package co.quarevio.spectartv.ui.activities

import androidx.lifecycle.MutableLiveData
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class MainActivityViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    val viewEvent = MutableLiveData<ActivityViewEvent>()

    fun onMenuItemSelect(sideMenu: UserSideMenu) {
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
