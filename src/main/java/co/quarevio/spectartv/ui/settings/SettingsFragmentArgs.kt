/*
 * Holds the title navigation argument; fromBundle throws if the Bundle has no "title" string.
 */
package co.quarevio.spectartv.ui.settings

import android.os.Bundle
import androidx.navigation.NavArgs

class SettingsFragmentArgs(val title: String) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = SettingsFragmentArgs(b.getString("title")!!)
    }
}
