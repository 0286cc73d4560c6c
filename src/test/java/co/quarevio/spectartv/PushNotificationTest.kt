/*
 * Tests what MainActivity does with an explicit "rts.notification.action" broadcast built from
 * string extras. Each push compares the latest dialog before and after sending, to tell whether
 * the push opened a new one. The tests then press its positive button and check the resulting
 * destination and argument, the started activity, or StubServer's callback hits. started() first
 * clears the reminder alert that opens at start, so it cannot be mistaken for a push dialog.
 */
package co.quarevio.spectartv

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import androidx.navigation.findNavController
import co.quarevio.spectartv.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer

/** A push message arrives as the rts.notification.action broadcast. */
class PushNotificationTest : AppTest() {

    private fun started(): MainActivity {
        login()
        val activity = start()
        activity.waitFor(R.id.channelListFragment)
        // The seeded reminder starts within minutes, so its alert is up right after start and must
        // be dismissed first.
        until { ShadowDialog.getLatestDialog() }.dismiss() // the seeded reminder's alert
        return activity
    }

    private fun MainActivity.push(vararg extras: Pair<String, String>): Dialog? {
        // A dialog counts only if it is a different instance from this one and is showing; null
        // therefore means the push opened no dialog.
        val before = ShadowDialog.getLatestDialog()
        // setPackage restricts the broadcast to this app's own receivers.
        sendBroadcast(Intent("rts.notification.action").setPackage(packageName).apply { extras.forEach { putExtra(it.first, it.second) } })
        until { true }
        return ShadowDialog.getLatestDialog().takeIf { it !== before && it.isShowing }
    }

    private fun Dialog.click(id: Int) = findViewById<Button>(id).performClick()

    /**
     * Gives the named string argument of the current back-stack entry, or null if that entry has
     * no arguments.
     */
    private fun MainActivity.arg(name: String) = findNavController(R.id.fragment).currentBackStackEntry!!.arguments?.getString(name)

    @Test
    fun pushShowsDialogSendsCallbackAndWatchOpensLiveTv() {
        val activity = started()
        val dialog = activity.push("notificationTitle" to "Big match", "notificationMessage" to "Now live", "programId" to "p",
            "channelId" to "3", "imageUrl" to "http://localhost:8089/images/x.png", "callBackUrl" to "http://localhost:8089/callback/x")!!
        // The dialog shows title, message and then its two button labels, in the app's language.
        assertEquals(listOf("Big match", "Now live", "Ne sada", "Gledaj U\u017eivo"), texts(dialog.window!!.decorView))
        dialog.click(R.id.positiveButton)
        activity.waitFor(R.id.liveTvFragment)
        assertEquals("3", activity.arg("channelId"))
        // Watching also makes the app send a GET request to callBackUrl, which the stub records by
        // request path.
        until { StubServer.callbackHits.takeIf { it == listOf("/callback/x") } }
    }

    @Test
    fun eachExtraWinsOverTheOnesAfterItInTheCodesOrder() {
        val activity = started()
        val all = arrayOf("catalogId" to "3", "vodId" to "f1", "channelId" to "2", "actionUrl" to "http://x.example/", "notificationMessage" to "m")

        // With channelIdForReminder present it beats every other extra, and its value 5 is the
        // channel that opens.
        activity.push("channelIdForReminder" to "5", "callBackUrl" to "http://localhost:8089/callback/r", "programId" to "p", *all)!!
            .click(R.id.positiveButton)
        activity.waitFor(R.id.liveTvFragment)
        assertEquals("5", activity.arg("channelId"))

        // Each following push drops the extra that just won, so catalogId 3 now decides and opens
        // the VOD screen with that category.
        activity.push(*all)!!.click(R.id.positiveButton)
        activity.waitFor(R.id.vodFragment)
        assertEquals("3", activity.arg("categoryId"))

        // vodId wins here, and the VOD screen ends without a categoryId argument.
        activity.push(*all.drop(1).toTypedArray())!!.click(R.id.positiveButton)
        until { if (activity.destination() == R.id.vodFragment && activity.arg("categoryId") == null) true else null }

        // channelId comes next and opens Live TV on channel 2.
        activity.push(*all.drop(2).toTypedArray())!!.click(R.id.positiveButton)
        activity.waitFor(R.id.liveTvFragment)
        assertEquals("2", activity.arg("channelId"))

        activity.push(*all.drop(3).toTypedArray())!!.click(R.id.positiveButton)
        // The Live TV screens above start the player too; the URL's intent comes after them.
        assertEquals("http://x.example/", until { shadowOf(activity).nextStartedActivity?.dataString })

        // With only a message left, the dialog shows it with a single OK button, and OK merely
        // closes it.
        val ok = activity.push(*all.drop(4).toTypedArray())!!
        assertEquals(listOf("m", "OK"), texts(ok.window!!.decorView))
        ok.click(R.id.positiveButton)
        assertFalse(ok.isShowing)

        // A title alone opens no dialog.
        assertNull(activity.push("notificationTitle" to "t"))
        // The first push carried a callBackUrl, yet no callback was recorded.
        assertEquals(emptyList<String>(), StubServer.callbackHits)
    }
}
