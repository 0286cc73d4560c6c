/*
 * Builds an AlertDialog around one inflated view. The setters fill and reveal the image, title,
 * message and buttons on that view. create wraps the view in a dialog and keeps it, so a button
 * can dismiss it. A button dismisses only after create has run; before that dialog is null and the
 * dismiss is skipped.
 */
package co.quarevio.spectartv.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.extensions.show
import com.bumptech.glide.Glide

/** A dialog with optional image, title, message and up to two buttons; a button closes it. */
class NotificationDialog(private val context: Context) {

    /**
     * Inflated with a null parent, so the root's layout parameters are ignored until the dialog
     * hosts the view.
     */
    private val dialogView = LayoutInflater.from(context).inflate(R.layout.notification_dialog, null)
    private var dialog: AlertDialog? = null

    fun setImage(url: String) {
        val image = dialogView.findViewById<ImageView>(R.id.notificationImage)
        image.show()
        // Glide loads the image asynchronously, and the load is tied to the context's lifecycle.
        Glide.with(context).load(url).into(image)
    }

    fun setTitle(title: String) {
        dialogView.findViewById<TextView>(R.id.notificationTitle).text = title
    }

    fun setMessage(message: String) {
        dialogView.findViewById<TextView>(R.id.notificationMessage).text = message
    }

    fun setPositiveButton(text: String, onClick: () -> Unit) = setButton(R.id.positiveButton, text, onClick)

    fun setNegativeButton(text: String, onClick: () -> Unit) = setButton(R.id.negativeButton, text, onClick)

    private fun setButton(id: Int, text: String, onClick: () -> Unit) {
        dialogView.findViewById<Button>(id).run {
            this.text = text
            show()
            setOnClickListener {
                // The caller's action runs before the dialog closes.
                onClick()
                dialog?.dismiss()
            }
        }
    }

    fun create(): AlertDialog = AlertDialog.Builder(context).setView(dialogView).create().also { dialog = it }
}
