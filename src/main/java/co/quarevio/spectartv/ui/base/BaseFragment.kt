/*
 * Base class for the app's fragments. It inflates the layout once and reuses it, and it runs the
 * subclass's setupView on the first resume. On every resume it reapplies the host activity's
 * shared chrome from overridable hooks: action bar visibility and home icon, background colour,
 * scroll flags, image or text title, side drawer lock and phone orientation. It also sends the
 * view model's navigation events and back presses to the navigation controller. The host must be
 * an AppCompatActivity, and it must contain the toolbar, toolbarImage, toolbarTitle and drawer
 * views looked up by id.
 */
package co.quarevio.spectartv.ui.base

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.closeKeyboardIfNeeded
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.isTablet
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.ui.activities.PiPLivePlayerActivity
import co.quarevio.spectartv.ui.menu.RTSMenuDrawer
import co.quarevio.spectartv.utils.NavigationEvent
import com.google.android.material.appbar.AppBarLayout
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * VM ties each subclass to its BaseViewModel type, so initObserver can read navigationEvent
 * without a cast.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment(), KoinComponent {

    protected abstract val mViewModel: VM
    abstract fun getLayout(): Int
    /**
     * Cleared after the first setupView in onResume. Because mView is reused, setupView runs once
     * per fragment instance unless a subclass sets this back to true.
     */
    protected var needsViewSetup : Boolean = true
    /**
     * Holds the inflated view so that returning from the back stack gives back the same view and
     * its state instead of inflating again.
     */
    private var mView: View? = null
    private val userRepository: UserRepository by inject()
    /**
     * A drawable resource id for the home-as-up icon; null hides that icon in onResume.
     */
    open fun getToolbarLeftIcon(): Int? = null

    open fun isDrawerMenuLocked(): Boolean {
        return false
    }

    /**
     * Defaults to portrait-only on phones. onResume also checks isTablet, so a tablet is never
     * forced to portrait even when this is overridden to true.
     */
    open fun isOnlyPortrait(): Boolean {
        return !isTablet()
    }

    open fun isTransparentToolbar(): Boolean {
        return false
    }

    open fun isImageAsToolbarTitle(): Boolean {
        return true
    }

    open fun onLeftToolbarIconClick() {
        // The PiP player activity has its own drawer under pipDrawerLayout; any other host is
        // expected to provide drawerLayout.
        if (requireActivity() is PiPLivePlayerActivity) {
            requireActivity().findViewById<RTSMenuDrawer>(R.id.pipDrawerLayout).openDrawer(Gravity.START)
        } else {
            requireActivity().findViewById<RTSMenuDrawer>(R.id.drawerLayout).openDrawer(Gravity.START)
        }
    }

    open fun closeSideMenu() {
        if (requireActivity() is PiPLivePlayerActivity) {
            requireActivity().findViewById<RTSMenuDrawer>(R.id.pipDrawerLayout).closeDrawer(Gravity.START)
        } else {
            requireActivity().findViewById<RTSMenuDrawer>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }
    }

    open fun setToolbarTitle(title: String) {
        requireActivity().findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    fun isTablet(): Boolean = requireContext().isTablet()

    abstract fun hasToolbar(): Boolean

    open fun isToolbarScrollEnabled(): Boolean = false

    abstract fun setupView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflates only on the first call; later calls return the cached view, even for a
        // different container.
        if (mView == null) {
            mView = inflater.inflate(getLayout(), container, false)
        }
        return mView
    }

    override fun onResume() {
        super.onResume()

        // Runs here and not in onCreateView, so subclass setup sees a resumed fragment with its
        // view model and host activity ready.
        if (needsViewSetup) {
            setupView()
            needsViewSetup = false
        }

        val hostActivity = requireActivity() as AppCompatActivity

        if (hasToolbar()) {
            // With no support action bar, all of this configuration is skipped, and showToolbar
            // then does nothing either.
            hostActivity.supportActionBar?.let { actionbar ->
                val drawableIcon = getToolbarLeftIcon()
                if (drawableIcon != null) {
                    actionbar.setDisplayHomeAsUpEnabled(true)
                    actionbar.setHomeAsUpIndicator(drawableIcon)
                } else {
                    actionbar.setDisplayHomeAsUpEnabled(false)
                }
                // Needed so that clicks on the home icon reach onOptionsItemSelected and open the
                // drawer.
                setHasOptionsMenu(true)

                // The built-in title is turned off; setToolbarImage and setToolbarTitle switch
                // between the custom image and text views instead.
                actionbar.setDisplayShowTitleEnabled(false)

                if (isTransparentToolbar()) {
                    setToolbarTransparent()
                } else {
                    setToolbarDefaultColor()
                }

                // Scroll flags are set on every resume, because the toolbar is shared and the
                // previous fragment may have left different flags.
                if (isToolbarScrollEnabled()) addScrollBehavior() else hideScrollBehavior()

                if (isImageAsToolbarTitle()) {
                    setToolbarImage(hostActivity)
                } else {
                    setToolbarTitle(hostActivity)
                }
            }
            showToolbar()
        } else {
            hideToolbar()
        }

        lockSideMenuDrawer(isDrawerMenuLocked())

        // If this is false, the requested orientation stays as the previous screen or helper left
        // it.
        if (isOnlyPortrait() && !requireContext().isTablet()) {
            setOrientationPortrait()
        }
    }

    /**
     * Locked means closed and not swipeable; otherwise the drawer can be opened by gesture.
     */
    fun lockSideMenuDrawer(isDrawerMenuLocked: Boolean) {
        (if (requireActivity() is PiPLivePlayerActivity) {
            requireActivity().findViewById<RTSMenuDrawer>(R.id.pipDrawerLayout)
        } else {
            requireActivity().findViewById<RTSMenuDrawer>(R.id.drawerLayout)
        }).run {
            if (isDrawerMenuLocked) {
                setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            } else {
                setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        }
    }

    fun hideToolbar() {
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
        supportActionBar?.hide()
    }

    fun showToolbar() {
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
        supportActionBar?.show()
    }

    private fun setupOnBackPress() {
        // Enabled from the start and tied to the view lifecycle, so every back press while this
        // view exists goes to onBackPress instead of the activity's default handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPress()
                }
            })
    }

    /**
     * Hides the keyboard before leaving, so it does not stay open over the previous screen.
     */
    open fun onBackPress() {
        requireActivity().closeKeyboardIfNeeded()
        findNavController().navigateUp()
    }

    private fun setToolbarImage(activity: AppCompatActivity) {
        activity.findViewById<ImageView>(R.id.toolbarImage).show()
        activity.findViewById<TextView>(R.id.toolbarTitle).hide()
    }

    private fun setToolbarTitle(activity: AppCompatActivity) {
        activity.findViewById<ImageView>(R.id.toolbarImage).hide()
        activity.findViewById<TextView>(R.id.toolbarTitle).show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must come after onCreateView, because the observer and the back callback use
        // viewLifecycleOwner.
        initObserver()
        // Added once per view: the callback is tied to viewLifecycleOwner, so it is removed when
        // the view is destroyed.
        setupOnBackPress()
    }

    /**
     * Observing with the view lifecycle stops delivery when the view is destroyed. A null event or
     * consume result matches no branch, so nothing happens.
     */
    private fun initObserver() {
        mViewModel.navigationEvent.observe(viewLifecycleOwner, Observer { event ->
            when (val consumedEvent = event?.consume()) {
                is NavigationEvent.To -> findNavController().navigate(consumedEvent.directions)
                is NavigationEvent.Back -> findNavController().navigateUp()
                is NavigationEvent.BackTo -> {}
            }
        })
    }

    /**
     * android.R.id.home is the toolbar's left icon; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onLeftToolbarIconClick()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them for a short
     * time without leaving this mode.
     */
    protected fun setFullscreen() {
        val window = requireActivity().window
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * The bars come back, but the LAYOUT_ flags keep content laid out as if fullscreen, so the
     * layout does not jump when switching.
     */
    protected fun disableFullscreen() {
        val window = requireActivity().window
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    protected fun setOrientationLandscape()  {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Forces landscape, then after 1500 ms sets the orientation back to unspecified so the sensor
     * can rotate again. activity?.run skips the reset if the fragment has been detached by then.
     */
    protected fun setOrientationLandscapeAndUnspecified() {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Handler().postDelayed({
            activity?.run {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }, 1500)
    }

    /**
     * Same as the landscape version: portrait is forced now and released to unspecified after 1500
     * ms.
     */
    protected fun setOrientationPortraitAndUnspecified() {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Handler().postDelayed({
            activity?.run {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }, 1500)
    }

    protected fun setOrientationPortrait() {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    protected fun setOrientationUnspecified() {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Applied to the shared action bar, so it stays transparent until another fragment calls
     * setToolbarDefaultColor.
     */
    protected fun setToolbarTransparent() {
       (requireActivity() as AppCompatActivity).supportActionBar?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
    }

    /**
     * Puts back colorPrimary after a transparent screen; onResume calls one of these two setters
     * each time.
     */
    protected fun setToolbarDefaultColor() {
        (requireActivity() as AppCompatActivity).supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        )
    }

    /**
     * The toolbar must sit directly in an AppBarLayout for this cast. SCROLL with ENTER_ALWAYS
     * hides the toolbar while content scrolls down and shows it again on any upward scroll.
     */
    private fun addScrollBehavior() {
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        (toolbar?.layoutParams as AppBarLayout.LayoutParams).run {
            scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        }
    }

    /**
     * NO_SCROLL pins the toolbar, undoing flags left by a fragment that turned scrolling on.
     */
    private fun hideScrollBehavior() {
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        (toolbar?.layoutParams as AppBarLayout.LayoutParams).run {
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        }
    }
}
