/*
 * Reads the share URL and EPG id strings and a Parcelable EpgProgramme; any absent key gives null.
 */
package co.quarevio.spectartv.ui.program_details

import android.os.Bundle
import androidx.navigation.NavArgs
import co.quarevio.spectartv.data.model.EpgProgramme

class ProgramDetailsFragmentArgs(val shareUrl: String?, val epgProgramme: EpgProgramme?, val epgId: String?) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = ProgramDetailsFragmentArgs(b.getString("shareUrl"), b.getParcelable("epgProgramme"), b.getString("epgId"))
    }
}
