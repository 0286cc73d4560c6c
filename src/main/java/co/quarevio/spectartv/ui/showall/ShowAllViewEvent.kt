/*
 * Events the show-all screen observes; VodDataLoaded carries the fetched row.
 */
package co.quarevio.spectartv.ui.showall

import co.quarevio.spectartv.data.model.VodRowData

sealed class ShowAllViewEvent {
    class VodDataLoaded(val vodData: VodRowData) : ShowAllViewEvent()
}
