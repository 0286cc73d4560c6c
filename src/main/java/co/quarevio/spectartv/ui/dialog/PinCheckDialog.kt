/*
 * Shows a full-screen parental PIN prompt that the caller drives in builder style. Set the PIN and
 * the success, failure and back listeners, then call create() and show the dialog it returns;
 * onDismiss only works after create(), because it attaches to the created dialog. A hidden
 * EditText collects the digits, and a TextWatcher lights one indicator per typed character. When
 * the fourth character arrives, the watcher compares the input with the stored PIN, calls the
 * success or failure listener and dismisses the dialog. The listeners are read when they fire, so
 * they may be set before or after create().
 */
package co.quarevio.spectartv.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.extensions.closeKeyboardFrom
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.extensions.showKeyboardForced
import co.quarevio.spectartv.utils.Localization
import org.koin.core.KoinComponent
import org.koin.core.inject

class PinCheckDialog(val context: Context) : KoinComponent {

    private val configRepository: ConfigRepository by inject()

    /**
     * The builder initializer below reads this property, so the layout is actually inflated when
     * the object is constructed.
     */
    private val dialogView: View by lazy { LayoutInflater.from(context).inflate(R.layout.pin_check_dialog, null) }
    private var cancelable = true
    private var successListener: (() -> Unit)? = null
    private var failureListener: (() -> Unit)? = null
    private var backPressedListener: (() -> Unit)? = null
    val builder =
            AlertDialog.Builder(context, R.style.FullscreenDialog).setView(dialogView)
    /**
     * If setParentalPin is never called, this stays null and no input can equal it, so every
     * four-character entry reaches the failure listener.
     */
    private var parentalPin: String? = null

    private val pinTextChangeListener = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {}
        // The watcher looks only at the total length of s, not at which characters changed. For
        // example, typing "12" gives length 2 and shows the first two indicators.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            when (s.length) {
                1 -> {
                    dialogView.findViewById<View>(R.id.firstChar).show()
                    dialogView.findViewById<View>(R.id.secondChar).hide()
                    dialogView.findViewById<View>(R.id.thirdChar).hide()
                    dialogView.findViewById<View>(R.id.lastChar).hide()
                }
                2 -> {
                    dialogView.findViewById<View>(R.id.firstChar).show()
                    dialogView.findViewById<View>(R.id.secondChar).show()
                    dialogView.findViewById<View>(R.id.thirdChar).hide()
                    dialogView.findViewById<View>(R.id.lastChar).hide()
                }
                3 -> {
                    dialogView.findViewById<View>(R.id.firstChar).show()
                    dialogView.findViewById<View>(R.id.secondChar).show()
                    dialogView.findViewById<View>(R.id.thirdChar).show()
                    dialogView.findViewById<View>(R.id.lastChar).hide()
                }
                // On the fourth character the indicators are not updated; the check runs straight
                // away and ends by dismissing the dialog.
                4 -> {
                    checkInputWithParentalPin(s.toString())
                }
                else -> {
                    dialogView.findViewById<View>(R.id.firstChar).hide()
                    dialogView.findViewById<View>(R.id.secondChar).hide()
                    dialogView.findViewById<View>(R.id.thirdChar).hide()
                    dialogView.findViewById<View>(R.id.lastChar).hide()
                }
            }
        }
    }

    var dialog: AlertDialog? = null

    /**
     * Each call builds a new AlertDialog from the same builder and view and replaces the dialog
     * field, which is the instance that onDismiss and the dismiss calls use.
     */
    fun create(): AlertDialog {
        dialog = builder.setCancelable(cancelable).create()

        // The window feature is requested on the created dialog before it is shown, together with
        // a full-screen layout.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setupDialog()

        dialog?.window?.setBackgroundDrawableResource(R.color.black)

        // The keyboard is closed first. The back listener and the dismiss then run 500 ms later,
        // posted on the clicked view.
        dialogView.findViewById<ImageView>(R.id.backButton).setOnSafeClickListener {
            closeKeyboardFrom(context, dialogView)
            it.postDelayed({
                backPressedListener?.invoke()
                dialog?.dismiss()
            }, 500)
        }

        dialogView.findViewById<ImageView>(R.id.firstCharBg).setColorFilter(configRepository.selectedColorWithAlpha)
        dialogView.findViewById<ImageView>(R.id.secondCharBg).setColorFilter(configRepository.selectedColorWithAlpha)
        dialogView.findViewById<ImageView>(R.id.thirdCharBg).setColorFilter(configRepository.selectedColorWithAlpha)
        dialogView.findViewById<ImageView>(R.id.lastCharBg).setColorFilter(configRepository.selectedColorWithAlpha)

        dialogView.findViewById<LinearLayout>(R.id.pinItemHolder).setOnClickListener {
            focusPinInput()
        }
        // Focus is requested when the dialog is shown, and again when the indicator row is tapped,
        // so the keyboard can be brought back after it closes.
        dialog?.setOnShowListener {
            focusPinInput()
        }

        dialogView.findViewById<EditText>(R.id.textInput).addTextChangedListener(pinTextChangeListener)
        // The input stays invisible; typed digits are shown through the pin indicators
        dialogView.findViewById<EditText>(R.id.textInput).animate().alpha(0.0f).setDuration(0)

        return dialog!!
    }

    private fun setupDialog() {
        setTitle(Localization.getByResName("lbl_popup_pin_title"))
        setSubtitle(Localization.getByResName("lbl_parental_pin_message"))
        setAccentColor(configRepository.selectedColor)
    }

    fun setParentalPin(parentalPin: String?) {
        this.parentalPin = parentalPin
    }

    private fun focusPinInput() {
        // The keyboard request is posted 200 ms later on the dialog view rather than run
        // immediately.
        dialogView.postDelayed({
            context.showKeyboardForced(dialogView.findViewById(R.id.textInput))
        }, 200)
    }

    fun onSuccess(func: (() -> Unit)? = null) {
        successListener = func
    }

    fun onFailure(func: (() -> Unit)? = null) {
        failureListener = func
    }

    fun onBackPressed(func: (() -> Unit)? = null) {
        backPressedListener = func
    }

    /**
     * Call this after create(): while dialog is null, setDismissListener returns null and func is
     * dropped.
     */
    fun onDismiss(func: (() -> Unit)? = null) {
        onDismissListener(func)
    }

    private fun onDismissListener(func: (() -> Unit)? = null): Unit? {
        return setDismissListener(func)
    }

    /**
     * Returns Unit if the listener was attached and null if no dialog exists yet; onDismiss
     * ignores the result.
     */
    private fun setDismissListener(func: (() -> Unit)?): Unit? {
        dialog?.let { dialog ->
            dialog.setOnDismissListener {
                func?.invoke()
            }
            return Unit
        }
        return null
    }

    /**
     * The comparison is an exact string match. The dialog is dismissed on both outcomes, so a
     * dismiss listener runs after the success or failure listener.
     */
    private fun checkInputWithParentalPin(inputPin: String) {
        closeKeyboardFrom(context, dialogView)
        if (inputPin == parentalPin) successListener?.invoke()
        else failureListener?.invoke()
        dialog?.dismiss()
    }

    /**
     * Tints the drawables of the four indicator dots. setupDialog passes selectedColor here, while
     * create() filters the dot backgrounds with selectedColorWithAlpha.
     */
    fun setAccentColor(color: Int) {
        dialogView.findViewById<View>(R.id.firstChar).background.setTint(color)
        dialogView.findViewById<View>(R.id.secondChar).background.setTint(color)
        dialogView.findViewById<View>(R.id.thirdChar).background.setTint(color)
        dialogView.findViewById<View>(R.id.lastChar).background.setTint(color)
    }

    fun setTitle(title: String) {
        dialogView.findViewById<TextView>(R.id.pinDialogTitle).text = title
    }
    fun setSubtitle(subTitle: String) {
        dialogView.findViewById<TextView>(R.id.pinDialogSubtitle).text = subTitle
    }

}
