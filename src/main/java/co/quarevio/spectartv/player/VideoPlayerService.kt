package co.quarevio.spectartv.player

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Stand-in for the background player service (no player library is served): it only stops. */
class VideoPlayerService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "VIDEO_SERVICE_STOP") stopSelf()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
