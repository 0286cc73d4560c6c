/*
 * Offers a URL as plain text to other apps through the system chooser, which has no title.
 */
package co.quarevio.spectartv.utils

import android.app.Activity
import android.content.Intent

object ShareUtil {
    fun shareUrl(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
