package co.quarevio.spectartv.utils

import android.app.AlertDialog
import android.content.Context
import androidx.navigation.NavDirections
import co.quarevio.spectartv.extensions.showDialogWithBranding

/** Not sealed: BaseFragment's `when` over it has no null branch. */
abstract class NavigationEvent {
    class To(val directions: NavDirections) : NavigationEvent()
    object Back : NavigationEvent()
    class BackTo(val destinationId: Int) : NavigationEvent()
}

/** A one-shot value: consume() hands it out once, then null. */
class Event<T>(private val content: T) {
    private var consumed = false

    fun consume(): T? {
        if (consumed) return null
        consumed = true
        return content
    }
}

fun Context.showNoConnectionDialog(color: Int, retry: () -> Unit) {
    AlertDialog.Builder(this)
        .setMessage(Localization.getByResName("lbl_no_connection"))
        .setPositiveButton(Localization.getByResName("lbl_retry")) { _, _ -> retry() }
        .showDialogWithBranding(color)
}
