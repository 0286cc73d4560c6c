/*
 * Events from MainActivityViewModel to its activity, such as a side-menu tap.
 */
package co.quarevio.spectartv.ui.activities

import co.quarevio.spectartv.data.model.UserSideMenu

sealed class ActivityViewEvent {
    class SideMenuClick(val sideMenu: UserSideMenu) : ActivityViewEvent()
}
