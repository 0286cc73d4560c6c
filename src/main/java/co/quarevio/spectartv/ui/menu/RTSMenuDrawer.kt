/*
 * A DrawerLayout with nothing added, inflatable from XML through the two-argument constructor.
 */
package co.quarevio.spectartv.ui.menu

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

class RTSMenuDrawer(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs)
