package co.quarevio.spectartv.ui.vod

import android.os.Bundle
import androidx.navigation.NavArgs
import co.quarevio.spectartv.data.model.VodRowItem

/**
 * Holds the series item, read as a Serializable under "series"; a missing key makes the cast
 * throw.
 */
class SeasonFragmentArgs(val series: VodRowItem) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = SeasonFragmentArgs(b.getSerializable("series") as VodRowItem)
    }
}
