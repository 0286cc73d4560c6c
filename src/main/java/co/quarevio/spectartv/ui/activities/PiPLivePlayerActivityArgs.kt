/*
 * Hand-built navigation arguments: fromBundle reads five nullable strings by key, and any absent
 * key yields null.
 */
package co.quarevio.spectartv.ui.activities

import android.os.Bundle
import androidx.navigation.NavArgs

class PiPLivePlayerActivityArgs(val channelId: String?, val programId: String?, val epgProgramOffset: String?, val groupIdFilter: String?, val vodId: String?) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = PiPLivePlayerActivityArgs(b.getString("channelId"), b.getString("programId"), b.getString("epgProgramOffset"), b.getString("groupIdFilter"), b.getString("vodId"))
    }
}
