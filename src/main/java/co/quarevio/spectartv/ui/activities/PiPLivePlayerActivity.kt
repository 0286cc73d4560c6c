/*
 * Plays one stream in a VideoView and offers the side menu beside it. The arguments are read from
 * the intent extras, and the view model turns them into a stream URL. A callback then sets that
 * URL on the VideoView and starts playback. The menu list is filled from the server's side menu,
 * and tapping a row reopens MainActivity with that item and its position. A close broadcast
 * finishes the activity; its receiver is registered in onCreate and unregistered in onDestroy.
 */
package co.quarevio.spectartv.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.ui.menu.MenuAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Plays a channel or VOD stream with the platform's VideoView (no player library is served); its
 * drawer's menu reopens MainActivity at the chosen item.
 */
class PiPLivePlayerActivity : AppCompatActivity() {

    private val playerViewModel: PlayerViewModel by viewModel()

    /**
     * Kept as a field so that onDestroy unregisters the same instance onCreate registered;
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pip_live_player)
        // Missing extras become an empty Bundle, so every argument reads as null instead of
        // crashing.
        val args = PiPLivePlayerActivityArgs.fromBundle(intent.extras ?: Bundle())
        // Shows channelId when it is set and otherwise vodId; when both are null the title is
        // empty.
        findViewById<TextView>(R.id.channelTitle).text = args.channelId ?: args.vodId
        val videoView = findViewById<VideoView>(R.id.videoView)
        // The callback runs on the main thread, and only for a 2xx response whose body has a
        // non-null url.
        playerViewModel.loadStream(args) { url ->
            videoView.setVideoURI(Uri.parse(url))
            videoView.start()
        }

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the
        // activities above it, this player included.
        val menuAdapter = MenuAdapter { sideMenu, position ->
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra("user_side_menu_item", sideMenu)
                    .putExtra("side_menu_clicked_position", position)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
        findViewById<RecyclerView>(R.id.pipSideMenuList).run {
            layoutManager = LinearLayoutManager(context)
            adapter = menuAdapter
        }
        // forceUpdate is true, so the fetched list is applied even when it equals the current one.
        playerViewModel.fetchSideMenu { menuAdapter.notifyDataChanged(it, true) }

        val filter = IntentFilter("com.morescreens.digitalb.pip_broadcast_close")
        // Not exported: the app's own broadcasts still arrive.
        registerReceiver(closeReceiver, filter, RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver)
    }
}
