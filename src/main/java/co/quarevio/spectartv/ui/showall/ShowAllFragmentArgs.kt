package co.quarevio.spectartv.ui.showall

import android.os.Bundle
import androidx.navigation.NavArgs
import co.quarevio.spectartv.data.model.VodRowData

class ShowAllFragmentArgs(val vodRowData: VodRowData) : NavArgs {
    companion object {
        /**
         * Holds the catalog row argument, read as a Serializable under "vodRowData"; a missing key
         * makes the cast throw.
         */
        @JvmStatic fun fromBundle(b: Bundle) = ShowAllFragmentArgs(b.getSerializable("vodRowData") as VodRowData)
    }
}
