/*
 * Login screen with no toolbar and a locked drawer. A tap on the button checks that both fields
 * are filled, clears the message and asks the view model to log in. Server errors appear in the
 * message view. A connection error opens a dialog whose action retries the failed call. Back
 * finishes the activity.
 */
package co.quarevio.spectartv.ui.onboarding

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.showNoConnectionDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.inject

class OnBoardingFragment : BaseFragment<OnBoardingViewModel>() {

    override val mViewModel: OnBoardingViewModel by viewModel()

    private val configRepository: ConfigRepository by inject()

    override fun getLayout() = R.layout.fragment_onboarding

    override fun hasToolbar() = false

    override fun isDrawerMenuLocked() = true

    override fun setupView() {
        val view = requireView()
        val message = view.findViewById<TextView>(R.id.loginMessage)
        // Shows the server's error text, or the HTTP reason phrase when the body has no message.
        mViewModel.errorMessage.observe(this) { message.text = it }
        mViewModel.errorConnectionMessage.observe(this) {
            requireContext().showNoConnectionDialog(configRepository.selectedColor) {
                // Replays the last call that failed for lack of connection, which here is the
                // login.
                mViewModel.retryConnection(requireContext())
            }
        }
        view.findViewById<Button>(R.id.loginButton).setOnClickListener {
            val username = view.findViewById<EditText>(R.id.username).text.toString()
            val password = view.findViewById<EditText>(R.id.password).text.toString()
            // isBlank treats whitespace as empty, so a username of two spaces shows
            // lbl_login_empty and sends no request.
            if (username.isBlank() || password.isBlank()) {
                message.text = Localization.getByResName("lbl_login_empty")
            } else {
                // Clears any earlier error before the new attempt.
                message.text = ""
                mViewModel.login(username, password)
            }
        }
    }

    // The global action popped the graph: nothing is under onboarding.
    override fun onBackPress() {
        requireActivity().finish()
    }
}
