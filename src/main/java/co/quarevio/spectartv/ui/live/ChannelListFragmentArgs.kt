/*
 * Navigation arguments: three nullable strings read from the bundle, and absent keys give null.
 */
package co.quarevio.spectartv.ui.live

import android.os.Bundle
import androidx.navigation.NavArgs

class ChannelListFragmentArgs(val channelId: String?, val programId: String?, val epgProgramOffset: String?) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = ChannelListFragmentArgs(b.getString("channelId"), b.getString("programId"), b.getString("epgProgramOffset"))
    }
}
