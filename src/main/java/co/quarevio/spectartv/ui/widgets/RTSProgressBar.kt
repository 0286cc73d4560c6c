/*
 * A ProgressBar whose start and stop only call the show and hide extensions; no progress value is
 * ever set.
 */
package co.quarevio.spectartv.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.show

class RTSProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    fun startProgress() = show()

    fun stopProgress() = hide()
}
