package co.quarevio.spectartv.ui.vod

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Holds the optional category id; a missing "categoryId" key yields null.
 */
class VodFragmentArgs(val categoryId: String?) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = VodFragmentArgs(b.getString("categoryId"))
    }
}
