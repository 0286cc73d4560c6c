/*
 * Small view, keyboard, dialog and navigation helpers shared by the screens. None of them holds
 * state outside its own call, except the click guard, which keeps a timestamp inside the listener
 * it installs.
 */
package co.quarevio.spectartv.extensions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.google.android.material.snackbar.Snackbar

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Inflates without attaching: the parent only supplies layout parameters, and the caller must add
 * the view itself.
 */
fun ViewGroup.inflate(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

/** Ignores clicks that come within 600 ms of the last one. */
fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) {
    // Each listener has its own timestamp, starting at 0, so the first click always passes. A
    // click 400 ms after that is dropped; one 700 ms after it goes through.
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= 600) {
            lastClick = now
            onSafeClick(it)
        }
    }
}

/**
 * Uses the system display density and truncates the result: 16 at density 2.625 gives 42.
 */
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Collection<*>?.size(): Int = this?.size ?: 0

fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

fun Activity.closeKeyboardIfNeeded() {
    currentFocus?.let { closeKeyboardFrom(this, it) }
}

fun closeKeyboardFrom(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.showKeyboardForced(editText: EditText) {
    editText.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_FORCED)
}

fun View.showSnackbar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()
}

/** Shows the dialog with its buttons in the brand colour. */
fun AlertDialog.Builder.showDialogWithBranding(color: Int): AlertDialog {
    val dialog = create()
    // Buttons exist only once the dialog is shown, so colouring comes after show(). getButton
    // returns null for any button the builder did not set.
    dialog.show()
    for (button in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
        dialog.getButton(button)?.setTextColor(color)
    }
    return dialog
}

/** Navigates unless the action is unknown from the current destination. */
fun NavController.navigateSafe(directions: NavDirections) {
    try {
        // navigate throws IllegalArgumentException when the action is unknown from the current
        // destination; such a navigation is skipped without any feedback.
        navigate(directions)
    } catch (e: IllegalArgumentException) {
    }
}

fun ImageView.setSelectorColor(selectedColor: Int, defaultColor: Int) {
    // The empty state set matches every state, so it must stay last, or the selected colour would
    // never be chosen.
    imageTintList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(selectedColor, defaultColor))
}

fun SwitchCompat.setSwitchColor(activeColor: Int, inactiveColor: Int) {
    val colors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(activeColor, inactiveColor))
    thumbTintList = colors
    trackTintList = colors
}
