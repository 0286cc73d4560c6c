/*
 * Hosts the app's navigation, the side-menu drawer and the in-app notification dialogs, and tears
 * down player and cast when the activity is destroyed. onCreate reads the launch intent and picks
 * the navigation start destination: either a route taken from a side-menu item passed in the
 * intent, or the splash screen. After that it builds the drawer and observes the view model. A
 * menu tap goes from MenuAdapter to the view model's onMenuItemSelect, comes back as a
 * SideMenuClick view event, and ends in openSelectedMenuItem, which navigates.
 * preSelectedMenuPosition and lastSelectedMenuItemPositionList share the highlight history between
 * the click handler, setMenuItemToLive and onBackPressed.
 */
package co.quarevio.spectartv.ui.activities

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavArgument
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.SideMenuRoute
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.model.getSideMenuRoute
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.extensions.navigateSafe
import co.quarevio.spectartv.extensions.showDialogWithBranding
import co.quarevio.spectartv.player.ExoPlayerUtil
import co.quarevio.spectartv.player.VideoPlayerService
import co.quarevio.spectartv.ui.dialog.NotificationDialog
import co.quarevio.spectartv.ui.menu.MenuAdapter
import co.quarevio.spectartv.ui.menu.RTSMenuDrawer
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.LoggerUtil
import com.bumptech.glide.Glide
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Implements KoinComponent so the `by inject()` delegates below can resolve ExoPlayerUtil and
 * ConfigRepository without constructor parameters.
 */
class MainActivity : BaseActivity(), KoinComponent {

    /**
     * This view model both receives menu selections and sends them back through viewEvent, so
     * every drawer navigation goes through it.
     */
    private val mainActivityViewModel: MainActivityViewModel by viewModel()
    private var menuAdapter: MenuAdapter? = null
    private val exoPlayerUtil: ExoPlayerUtil by inject()
    /**
     * Index of the highlighted drawer item. It starts from the intent extra (default 0) and
     * changes on every menu tap and on back presses.
     */
    private var preSelectedMenuPosition: Int = 0
    /**
     * Holds the last full list passed to updateSideMenu. It stays null until then, so
     * getLiveMenuItemFromSideMenuList finds nothing before the first update.
     */
    private var currentSideMenuList: List<UserSideMenu>? = null
    private val configRepository: ConfigRepository by inject()
    /**
     * Stack of earlier highlight positions. A menu tap or setMenuItemToLive pushes onto it, and
     * onBackPressed pops from it.
     */
    private val lastSelectedMenuItemPositionList: MutableList<Int> = mutableListOf()
    /**
     * Non-null only when the launch intent carries the menu-item extra. In that case the start
     * destination comes from that item's route instead of the splash screen.
     */
    private var resumedFromPipSideMenuItem: UserSideMenu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Read before bindView, because setupSideMenuDrawer hands this position to the adapter as
        // the first highlighted item.
        intent?.let {
            preSelectedMenuPosition = it.getIntExtra("side_menu_clicked_position", 0)
        }
        resumedFromPipSideMenuItem = intent?.getParcelableExtra<UserSideMenu>("user_side_menu_item")
        // Both branches assign a navigation graph, so the NavController has a graph before
        // initObservable can trigger any navigate call.
        resumedFromPipSideMenuItem?.let {
            ifFromPiPMenu(it)
        } ?: run {
            ifNotFromPiPMenu()
        }
        exoPlayerUtil.setCastContext(this)
        bindView()
        initObservable()
        setWindowInset()
        accessibilityOptions()
    }

    /**
     * Wraps a value as a default argument of the graph, so the start destination gets it without a
     * navigate call. For example, a Vod route's categoryId becomes the default value of
     * "categoryId".
     */
    private fun navBuilder(value: Any?): NavArgument {
        return NavArgument.Builder().setDefaultValue(value).build()
    }

    /**
     * Inflates the root graph and always starts it on the splash fragment.
     */
    private fun ifNotFromPiPMenu() {
        val navHostFragment: NavHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val inflater = navController.navInflater
        val graph = inflater.inflate(R.navigation.root_nav_graph)

        graph.setStartDestination(R.id.splashFragment)

        navHostFragment.navController.graph = graph
    }

    /**
     * Destroys the cast session and closes the PiP screen, then inflates the same root graph with
     * a start destination taken from the item's route. For Logout and for a null route, no start
     * destination is set here, so the graph keeps the one declared in its resource.
     */
    private fun ifFromPiPMenu(userSideMenu: UserSideMenu) {
        exoPlayerUtil.castDestroy()
        closePiPActivity()
        val navHostFragment: NavHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val inflater = navController.navInflater
        val graph = inflater.inflate(R.navigation.root_nav_graph)

        // A null uriid gives a null route and falls through to the empty branch.
        when (val route = userSideMenu.uriid?.getSideMenuRoute()) {
            is SideMenuRoute.Vod -> {
                graph.setStartDestination(R.id.vodFragment)
                graph.addArgument("categoryId", navBuilder(route.categoryId))
            }
            is SideMenuRoute.PGP -> {
                graph.setStartDestination(R.id.pgpFragment)
                graph.addArgument("categoryId", navBuilder(route.categoryId))
            }
            is SideMenuRoute.LiveTv -> {
                graph.setStartDestination(R.id.liveTvFragment)
            }
            is SideMenuRoute.ChannelList -> {
                graph.setStartDestination(R.id.channelListFragment)
            }
            is SideMenuRoute.Packages -> {
                graph.setStartDestination(R.id.subscriptionStateFragment)
            }
            is SideMenuRoute.Reminders -> {
                graph.setStartDestination(R.id.reminderFragment)
                graph.addArgument("title", navBuilder(userSideMenu.title))
            }
            is SideMenuRoute.Settings -> {
                graph.setStartDestination(R.id.settingsFragment)
                graph.addArgument("title", navBuilder(userSideMenu.title))
            }
            is SideMenuRoute.Logout -> {
                closePiPActivity()
                // runOnUiThread runs the block at once when called on the main thread, which is
                // where onCreate runs.
                runOnUiThread {
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setMessage(Localization.getByResName("lbl_logoutbutton_desc"))
                    builder.setPositiveButton(Localization.getByResName("lbl_popup_confirm_btn_ok")) { _: DialogInterface, _: Int ->
                        mainActivityViewModel.logoutUser()
                        findNavController(R.id.fragment).navigate(
                            HomeNavGraphDirections.toVodFragment().setCategoryId("2")
                        )
                        findNavController(R.id.fragment).navigate(
                            HomeNavGraphDirections.actionGlobalOnBoardingFragment()
                        )
                    }
                    builder.setNegativeButton(Localization.getByResName("lbl_push_notification_cancel")) { _, _ -> }
                    // Shows the dialog through the branding extension, using the color held by
                    // ConfigRepository.
                    builder.showDialogWithBranding(configRepository.selectedColor)
                }
            }
            null -> { }
        }

        // Arguments added with addArgument must be in place before this assignment, because
        // setting the graph is what opens the start destination.
        navHostFragment.navController.graph = graph

        // Loads the branding logo into the toolbar. It only runs on this path, not after the
        // splash start.
        updateToolbarImage(configRepository.appBrandingData?.appBrandingLogo)
    }

    /**
     * Reads every notification extra and handles them in a fixed priority order. A reminder
     * channel id wins and returns early. Otherwise any callback URL is reported first, and then
     * the first non-null of programId, catalogId, vodId, channelId, actionUrl and
     * notificationMessage decides which dialog is shown. For example, an intent with programId "7"
     * and channelId "3" shows the live dialog, and confirming opens live TV on channel "3".
     */
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val notificationTitle = intent?.getStringExtra("notificationTitle")
            val notificationMessage = intent?.getStringExtra("notificationMessage")
            val channelId = intent?.getStringExtra("channelId")
            val vodId = intent?.getStringExtra("vodId")
            val programId = intent?.getStringExtra("programId")
            val catalogId = intent?.getStringExtra("catalogId")
            val callBackUrl = intent?.getStringExtra("callBackUrl")
            val imageUrl = intent?.getStringExtra("imageUrl")
            val actionUrl = intent?.getStringExtra("actionUrl")
            // Read with a default of 0, but no branch below uses it.
            val reminderId = intent?.getIntExtra("reminderId", 0)
            val channelName = intent?.getStringExtra("channelName")
            val channelIdForReminder = intent?.getStringExtra("channelIdForReminder")

            // Reminder dialogs have no image and use localized button labels. The return skips
            // both the callback report and the branches below.
            channelIdForReminder?.let {
                showNotificationDialog(
                    notificationTitle,
                    notificationMessage,
                    null,
                    Localization.getByResName("lbl_push_notification_watch"),
                    Localization.getByResName("lbl_push_notification_cancel"),
                    { isPositive ->
                        if (isPositive) {
                            findNavController(R.id.fragment).navigate(
                                HomeNavGraphDirections.toLiveTvFragment().setChannelId(channelIdForReminder)
                            )
                        }
                    }
                )

                return
            }

            // The callback URL is reported before a branch is chosen, so it is sent even when no
            // dialog follows.
            if (callBackUrl != null) {
                mainActivityViewModel.sendNotificationCallBack(callBackUrl)
            }
            // programId only selects this branch. Navigation uses channelId, which can be null
            // here.
            if (programId != null) {
                showNotificationDialog(
                    notificationTitle,
                    notificationMessage,
                    imageUrl,
                    "Gledaj U\u017eivo",
                    "Ne sada",
                    { isPositive ->
                        if (isPositive) {
                            findNavController(R.id.fragment).navigate(
                                HomeNavGraphDirections.toLiveTvFragment().setChannelId(channelId)
                            )
                        }
                    }
                )
            } else if (catalogId != null) {
                showNotificationDialog(
                    notificationTitle,
                    notificationMessage,
                    imageUrl,
                    "Gledaj U\u017eivo",
                    "Ne sada",
                    { isPositive ->
                        if (isPositive) {
                            findNavController(R.id.fragment).navigate(
                                HomeNavGraphDirections.toVodFragment().setCategoryId(catalogId)
                            )
                        }
                    }
                )
            } else if (vodId != null) {
                showNotificationDialog(
                    notificationTitle,
                    notificationMessage,
                    imageUrl,
                    "Gledaj U\u017eivo",
                    "Ne sada",
                    { isPositive ->
                        if (isPositive) {
                            // vodId is not passed on, so this opens the VOD screen with its
                            // default arguments.
                            findNavController(R.id.fragment).navigate(
                                HomeNavGraphDirections.toVodFragment()
                            )
                        }
                    }
                )
            } else if (channelId != null) {
                showNotificationDialog(
                    notificationTitle,
                    notificationMessage,
                    imageUrl,
                    "Gledaj U\u017eivo",
                    "Ne sada",
                    { isPositive ->
                        if (isPositive) {
                            findNavController(R.id.fragment).navigate(
                                HomeNavGraphDirections.toLiveTvFragment().setChannelId(channelId)
                            )
                        }
                    }
                )
            } else if (actionUrl != null) {
                showNotificationDialog(
                    notificationTitle,
                    notificationMessage,
                    imageUrl,
                    "Otvori",
                    "Ne sada",
                    { isPositive ->
                        if (isPositive) {
                            // Opens actionUrl with ACTION_VIEW, so the system picks whatever app
                            // handles that URI.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)))
                        }
                    }
                )
            } else if (notificationMessage != null) {
                // Plain messages get only an OK button, and confirming does nothing else.
                showNotificationDialog(
                    notificationTitle,
                    notificationMessage,
                    imageUrl,
                    Localization.getByResName("lbl_popup_confirm_btn_ok"),
                    null,
                    { }
                )
            }
        }
    }

    /**
     * Clears the fullscreen flag and forces the bars to show. It only sets the LAYOUT_ system-UI
     * flags, which let content lay out behind the bars without hiding them.
     */
    internal fun disableFullscreen() {
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    /**
     * Locks portrait, then after 1500 ms goes back to unspecified so the sensor can rotate the
     * screen again. If the calling thread has no Looper, the release is never scheduled and
     * portrait stays locked.
     */
    internal fun setOrientationPortraitAndUnspecified() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Looper.myLooper()?.let {
            Handler(it).postDelayed({
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }, 1500)
        }
    }

    /**
     * Observation is tied to this activity's lifecycle. SideMenuClick is the only event handled:
     * the drawer closes first, then navigation runs.
     */
    private fun initObservable() {
        mainActivityViewModel.viewEvent.observe(this) { state ->
            when (state) {
                is ActivityViewEvent.SideMenuClick -> {
                    findViewById<RTSMenuDrawer>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                    openSelectedMenuItem(state.sideMenu)
                }
            }
        }
    }

    /**
     * Gives BaseActivity the drawer layout as the root view.
     */
    override fun getRootView(): RTSMenuDrawer {
        return findViewById<RTSMenuDrawer>(R.id.drawerLayout)
    }

    /**
     * Sends a broadcast with only an action and no target package, so any receiver registered for
     * that action gets it.
     */
    private fun closePiPActivity() {
        val broadcastIntent = Intent()
        broadcastIntent.action = "com.morescreens.digitalb.pip_broadcast_close"
        sendBroadcast(broadcastIntent)
    }

    /**
     * The toolbar is set as the action bar before the drawer is built.
     */
    private fun bindView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupSideMenuDrawer()
    }

    /**
     * If going back would land on the splash screen, the activity finishes instead of showing
     * splash again. Otherwise the previously highlighted menu position is popped and selected
     * again, so the drawer highlight follows the back step.
     */
    override fun onBackPressed() {
        val previousDestinationLabel = findNavController(R.id.fragment).previousBackStackEntry?.destination?.label
        if (previousDestinationLabel == "fragment_splash") {
            finish()
        } else {
            if (lastSelectedMenuItemPositionList.isNotEmpty()) {
                val lastMenuItemPosition = lastSelectedMenuItemPositionList.last()
                // Removes the popped position so the next back press restores the one before it.
                lastSelectedMenuItemPositionList.removeLast()
                preSelectedMenuPosition = lastMenuItemPosition
                menuAdapter?.updateClickedItem(lastMenuItemPosition)
            }
            super.onBackPressed()
        }
    }

    /**
     * Cast is destroyed and PiP closed before every route, including a null one. Vod and PGP call
     * navigate directly, while the other routes go through the navigateSafe extension.
     */
    private fun openSelectedMenuItem(sideMenu: UserSideMenu) {
        Log.d("CTGPerformanceIssue","openSelectedMenuItem")
        exoPlayerUtil.castDestroy()
        closePiPActivity()

        when (val route = sideMenu.uriid?.getSideMenuRoute()) {
            is SideMenuRoute.Vod -> {
                LoggerUtil().log(LoggerUtil.LOG.INFO, "STATE_CATALOG")
                Log.d("CTGPerformanceIssue","openSelectedMenuItem SideMenuRoute.Vod")
                findNavController(R.id.fragment).navigate(
                    HomeNavGraphDirections.toVodFragment().setCategoryId(route.categoryId)
                )
                Log.d("CTGPerformanceIssue","SideMenuRoute.Vod After")
            }

            is SideMenuRoute.PGP -> {
                LoggerUtil().log(LoggerUtil.LOG.INFO, "STATE_PGP")
                findNavController(R.id.fragment).navigate(
                    HomeNavGraphDirections.toPgpFragment().setCategoryId(route.categoryId)
                )
            }

            is SideMenuRoute.LiveTv -> {
                LoggerUtil().log(LoggerUtil.LOG.INFO, "STATE_LIVE")
                findNavController(R.id.fragment).navigateSafe(
                    HomeNavGraphDirections.toLiveTvFragment()
                )
            }

            is SideMenuRoute.ChannelList -> {
                findNavController(R.id.fragment).navigateSafe(
                    HomeNavGraphDirections.toChannelListFragment()
                )
            }

            is SideMenuRoute.Packages -> {
                findNavController(R.id.fragment).navigateSafe(
                    HomeNavGraphDirections.toSubscriptionFragment()
                )
            }

            is SideMenuRoute.Reminders -> {
                findNavController(R.id.fragment).navigateSafe(
                    HomeNavGraphDirections.toReminderFragment(sideMenu.title)
                )
            }

            is SideMenuRoute.Settings -> {
                // Removes any existing settings entry, including itself, before navigating, so
                // choosing Settings again does not stack copies. If none is on the back stack, the
                // pop does nothing.
                findNavController(R.id.fragment).popBackStack(R.id.settingsFragment, true)
                findNavController(R.id.fragment).navigateSafe(
                    HomeNavGraphDirections.toSettingsFragment(sideMenu.title)
                )
            }

            is SideMenuRoute.Logout -> {
                closePiPActivity()
                runOnUiThread {
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setMessage(Localization.getByResName("lbl_logoutbutton_desc"))
                    builder.setPositiveButton(
                        Localization.getByResName("lbl_popup_confirm_btn_ok")
                    ) { _: DialogInterface, _: Int ->
                        mainActivityViewModel.logoutUser()
                        findNavController(R.id.fragment).navigate(
                            HomeNavGraphDirections.toVodFragment().setCategoryId(
                                "2"
                            )
                        )
                        findNavController(R.id.fragment).navigate(
                            HomeNavGraphDirections.actionGlobalOnBoardingFragment()
                        )
                    }
                    builder.setNegativeButton(Localization.getByResName("lbl_push_notification_cancel")) { _, _ -> }
                    builder.showDialogWithBranding(configRepository.selectedColor)
                }
            }

            null -> { }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return findNavController(R.id.fragment).navigateUp()
    }


    /**
     * The click handler pushes the old highlight position, stores the new one, and forwards the
     * item to the view model. Navigation then happens through the viewEvent observer, not here.
     */
    private fun setupSideMenuDrawer() {
        val sideMenuListView = findViewById<RecyclerView>(R.id.sideMenuList)
        sideMenuListView.layoutManager = LinearLayoutManager(sideMenuListView.context)
        menuAdapter = MenuAdapter(
            onClick = { sideMenu, position ->
                lastSelectedMenuItemPositionList.add(preSelectedMenuPosition)
                preSelectedMenuPosition = position
                mainActivityViewModel.onMenuItemSelect(sideMenu)
            }
        )
        menuAdapter?.setCurrentClickedItem(preSelectedMenuPosition)
        sideMenuListView.adapter = menuAdapter
        findViewById<RTSMenuDrawer>(R.id.drawerLayout).addDrawerListener(
            object : DrawerLayout.SimpleDrawerListener() {
                override fun onDrawerStateChanged(newState: Int) {
                    // Logs a menu screen view when the drawer enters the settling state while
                    // isDrawerOpen still reports false.
                    if (newState == DrawerLayout.STATE_SETTLING && !findViewById<RTSMenuDrawer>(
                            R.id.drawerLayout
                        ).isDrawerOpen(
                            GravityCompat.START
                        )
                    ) {
                        LoggerUtil().log(LoggerUtil.LOG.INFO, "Screen view: Menu")
                    }
                }
            }
        )
    }

    /**
     * Highlights the item found by getLiveMenuItemFromSideMenuList and pushes the previous
     * position. preSelectedMenuPosition is left unchanged, and nothing happens when no index is
     * found.
     */
    fun setMenuItemToLive() {
        val index: Int? = getLiveMenuItemFromSideMenuList()
        index?.let {
            lastSelectedMenuItemPositionList.add(preSelectedMenuPosition)
            menuAdapter?.updateClickedItem(it)
        }
    }

    /**
     * Returns the index of the first item whose route is ChannelList, or null if the list is null
     * or has no such item. For example, [Vod, ChannelList, Settings] gives 1.
     */
    private fun getLiveMenuItemFromSideMenuList(): Int? {
        currentSideMenuList?.forEachIndexed { index, sideMenu ->
            when (sideMenu.uriid?.getSideMenuRoute()) {
                is SideMenuRoute.ChannelList -> return index
                else -> { }
            }
        }
        return null
    }

    /**
     * Stores the list so the ChannelList lookup can search it. forceUpdate is passed straight to
     * the adapter.
     */
    fun updateSideMenu(sideMenuList: List<UserSideMenu>, forceUpdate: Boolean) {
        currentSideMenuList = sideMenuList
        menuAdapter?.notifyDataChanged(sideMenuList, forceUpdate)
    }

    /**
     * Updates a single item in the adapter without touching currentSideMenuList.
     */
    fun updateSideMenu(userSideMenu: UserSideMenu) {
        menuAdapter?.notifyDataChanged(userSideMenu)
    }

    fun resetSideMenuClick() {
        menuAdapter?.resetClickItem()
    }

    /**
     * Cancels the reminder first, then shows the dialog. The message has the form "\n<title> |
     * <channelName> \n\n<starts label, capitalized> <fixed number> <time unit label>", and a null
     * title or channel name is printed as "null" by string concatenation.
     */
    fun showReminderDialog(title: String?, message: String?, reminderId: Int, channelId: String?, channelName: String?) {
        mainActivityViewModel.cancelReminder(reminderId)
        showNotificationDialog(
            Localization.getByResName("lbl_atv_sync_label_reminders"),
            "\n" +
                    title + " | " + channelName + " \n\n" + Localization.getByResName(
                "lbl_push_notifications_starts"
            ).capitalize(Locale.getDefault()) +
                    " " + "5" + " " + Localization.getByResName("lbl_time_unit"),
            null,
            Localization.getByResName("lbl_push_notification_watch"),
            Localization.getByResName("lbl_push_notification_cancel"),
            { isPositive ->
                if (isPositive) {
                    findNavController(R.id.fragment).navigate(
                        HomeNavGraphDirections.toLiveTvFragment().setChannelId(channelId)
                    )
                }
            }
        )
    }

    /**
     * Each part of the dialog is optional. An image is set only when it is non-null and non-empty.
     * The positive button reports true and the negative reports false to the callback, and a null
     * label leaves that button out. The screen view is logged after show.
     */
    private fun showNotificationDialog(
        title: String?,
        message: String?,
        image: String?,
        positiveButton: String?,
        negativeButton: String?,
        actionCallback: ((Boolean) -> Unit)?
    ) {
        val notificationDialogBuilder = NotificationDialog(this)
        image?.let {
            if (it != "") notificationDialogBuilder.setImage(it)
        }
        title?.let {
            notificationDialogBuilder.setTitle(it)
        }
        message?.let {
            notificationDialogBuilder.setMessage(it)
        }
        positiveButton?.let {
            notificationDialogBuilder.setPositiveButton(it) { actionCallback?.invoke(true) }
        }
        negativeButton?.let {
            notificationDialogBuilder.setNegativeButton(it) { actionCallback?.invoke(false) }
        }
        notificationDialogBuilder.create().show()
        LoggerUtil().log(LoggerUtil.LOG.INFO, "Screen view: Notification")
    }

    private fun accessibilityOptions() {
    }

    /**
     * Registered in onResume and unregistered in onPause, so notification dialogs appear only
     * while the activity is in the foreground. Not exported, so broadcasts from other apps are not
     * delivered.
     */
    override fun onResume() {
        super.onResume()
        registerReceiver(
            receiver,
            IntentFilter("rts.notification.action"),
            RECEIVER_NOT_EXPORTED
        )
    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver)
    }

    /**
     * Stops the player service on API 23 and above, destroys the cast session, then sends the
     * video service its stop action.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            exoPlayerUtil.stopPlayerService()
        }
        exoPlayerUtil.castDestroy()
        stopRadioServiceIfNeeded()
    }

    /**
     * Delivers the stop action through startService and then stops the service. Any exception is
     * logged and ignored; for example, startService can throw IllegalStateException while the app
     * is in the background on API 26 and above.
     */
    private fun stopRadioServiceIfNeeded() {
        val stopIntent = Intent(this, VideoPlayerService::class.java)
        try {
            stopIntent.action = "VIDEO_SERVICE_STOP"
            startService(stopIntent)
            stopService(stopIntent)
        } catch (e: Exception) {
            Log.e("ExoService", "Exception: ${e.message}")
        }
    }


    /**
     * The load is posted to the ImageView so it runs on the main thread after the view is
     * attached. Glide is bound to this activity's lifecycle.
     */
    fun updateToolbarImage(appBrandingLogo: String?) {
        findViewById<ImageView>(R.id.toolbarImage).post {
            Glide.with(this)
                .load(appBrandingLogo)
                .into(findViewById<ImageView>(R.id.toolbarImage))
        }
    }
}
