package co.quarevio.spectartv

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.LockVideoUtil
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Runs the app under Robolectric against the stub server on the port of the app's base_url. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetServer() {
        server
        StubServer.reset()
        Config.brand = Config.Brand.TOUCH
        LockVideoUtil::class.java.getDeclaredField("unlockedUntil").apply { isAccessible = true }.setLong(null, 0)
    }

    /** Lets the main looper and the network threads run until check answers non-null. */
    fun <T : Any> until(timeoutMs: Long = 15000, check: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            check()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    fun repository(): UserRepository = KoinJavaComponent.get(UserRepository::class.java)

    /** Stores a session the way the login screen does. */
    fun login() = runBlocking { repository().login("demo", "demo123") }

    fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    fun MainActivity.destination(): Int? = findNavController(R.id.fragment).currentDestination?.id

    fun MainActivity.waitFor(destination: Int) = until { if (destination() == destination) true else null }

    /** The texts of the shown views under root, in layout order. */
    fun texts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.ifBlank { root.hint ?: "" }.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        val server by lazy { StubServer.start(8089) }
    }
}
