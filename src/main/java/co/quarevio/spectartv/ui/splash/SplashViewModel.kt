package co.quarevio.spectartv.ui.splash

import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class SplashViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    /**
     * Loads the config; without a session goes to onboarding, else loads the side menu, whose first
     * item the caller opens.
     */
    fun start(onConfig: () -> Unit, onSideMenu: (List<UserSideMenu>) -> Unit) {
        safeRepositoryApiCall({ userRepository.configRequest() }) {
            onConfig()
            if (!userRepository.isLoggedIn()) {
                navigate(HomeNavGraphDirections.actionGlobalOnBoardingFragment())
            } else {
                fetchSideMenu(onSideMenu)
            }
        }
    }
}
