/*
 * Reads two nullable strings and isFromPIP, which is false when the key is absent.
 */
package co.quarevio.spectartv.ui.live

import android.os.Bundle
import androidx.navigation.NavArgs

class LiveTvFragmentArgs(val channelId: String?, val programId: String?, val isFromPIP: Boolean) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = LiveTvFragmentArgs(b.getString("channelId"), b.getString("programId"), b.getBoolean("isFromPIP"))
    }
}
