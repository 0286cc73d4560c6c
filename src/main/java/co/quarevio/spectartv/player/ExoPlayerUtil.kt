package co.quarevio.spectartv.player

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Stand-in for the player and Cast helper (no ExoPlayer or Cast SDK is served): the cast context is only remembered. */
class ExoPlayerUtil(private val context: Context) {

    private var castContext: Activity? = null

    fun setCastContext(activity: Activity) {
        castContext = activity
    }

    fun castDestroy() {
        castContext = null
    }

    fun stopPlayerService() {
        context.stopService(Intent(context, VideoPlayerService::class.java))
    }
}
