/*
 * Tests the launch flow of MainActivity against StubServer. Without a session the app ends on
 * onboarding; with one it opens the channel list, and that list is not stacked twice when the
 * activity is recreated. With the server stopped, the splash shows a no-connection dialog whose
 * positive button retries once the server is back.
 */
package co.quarevio.spectartv

import android.app.AlertDialog
import co.quarevio.spectartv.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer

/** The start: also the README's start command, which prints what the screen shows. */
class StartTest : AppTest() {

    @Test
    fun startsAtSplashThenOnboardingWithoutSession() {
        val activity = start()
        activity.waitFor(R.id.onBoardingFragment)
        val shown = texts(activity.window.decorView)
        println("Screen: " + shown.joinToString(" | "))
        assertTrue(shown.isNotEmpty())
    }

    @Test
    fun withSessionOpensFirstMenuItemAboveSplashOnceEvenWhenRecreated() {
        login()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().waitFor(R.id.channelListFragment)
        // Recreating must not push a second channel list over the splash.
        controller.recreate()
        val activity = controller.get()
        activity.waitFor(R.id.channelListFragment)
        activity.onBackPressed()
        // One back press finishes the activity, so only one screen lay above the splash.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutServerShowsNoConnectionDialogAndRetries() {
        StubServer.stop()
        try {
            val activity = start()
            val dialog = until { ShadowDialog.getLatestDialog() as? AlertDialog }
            // The app stays on the splash while the dialog is up.
            assertEquals(R.id.splashFragment, activity.destination())
            StubServer.start(8089)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            activity.waitFor(R.id.onBoardingFragment)
            assertEquals(R.id.onBoardingFragment, activity.destination())
        } finally {
            // start calls reset before binding, so even when the port is still taken and start
            // fails, the seed and sessions are reloaded.
            if (runCatching { StubServer.start(8089) }.isFailure) Unit
        }
    }
}
