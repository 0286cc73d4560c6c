/*
 * Holds the title navigation argument; fromBundle throws if the Bundle has no "title" string.
 */
package co.quarevio.spectartv.ui.reminders

import android.os.Bundle
import androidx.navigation.NavArgs

class ReminderFragmentArgs(val title: String) : NavArgs {
    companion object {
        @JvmStatic fun fromBundle(b: Bundle) = ReminderFragmentArgs(b.getString("title")!!)
    }
}
