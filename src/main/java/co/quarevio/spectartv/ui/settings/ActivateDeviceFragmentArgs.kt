/*
 * Holds the maxAllowed navigation flag; getBoolean makes a missing key read as false.
 */
package co.quarevio.spectartv.ui.settings

import android.os.Bundle
import androidx.navigation.NavArgs

class ActivateDeviceFragmentArgs(val maxAllowed: Boolean) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = ActivateDeviceFragmentArgs(b.getBoolean("maxAllowed"))
    }
}
