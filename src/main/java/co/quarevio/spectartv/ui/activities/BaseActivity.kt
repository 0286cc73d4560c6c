/*
 * Gives activities a root RTSMenuDrawer padded by the system window insets, which keeps content
 * clear of the system bars. Subclasses call setWindowInset once their root view exists.
 */
package co.quarevio.spectartv.ui.activities

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import co.quarevio.spectartv.ui.menu.RTSMenuDrawer

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getRootView(): RTSMenuDrawer

    fun setWindowInset() {
        ViewCompat.setOnApplyWindowInsetsListener(getRootView()) { view, insets ->
            view.setPadding(
                insets.systemWindowInsetLeft,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
            insets
        }
    }
}
