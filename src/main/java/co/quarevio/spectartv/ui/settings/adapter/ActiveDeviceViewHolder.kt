/*
 * Fills one row of the active-device list from a DeviceInstallation: model name, OS and formatted
 * installation date. The row also has a remove icon whose image shows whether it is the current
 * device. Tapping the icon only calls the caller's deleteListener, and the holder removes nothing
 * itself.
 */
package co.quarevio.spectartv.ui.settings.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.DeviceInstallation
import co.quarevio.spectartv.extensions.getDateFormat
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.utils.Config

class ActiveDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindView(
        deviceInstallation: DeviceInstallation,
        currentDeviceUuid: String?,
        deleteListener: () -> Unit
    ) {
        itemView.findViewById<TextView>(R.id.activeDeviceTitle).text = deviceInstallation.deviceModel?.name
        itemView.findViewById<TextView>(R.id.activeDeviceOs).text = deviceInstallation.os
        itemView.findViewById<TextView>(R.id.activeDeviceDate).text = deviceInstallation.installationDate?.getDateFormat()

        // Visibility is set in both branches on every bind, so a recycled row never keeps the
        // state left by a previous item.
        if (Config.isNeon()) {
            itemView.findViewById<ImageView>(R.id.removeIcon).hide()
        } else itemView.findViewById<ImageView>(R.id.removeIcon).show()

        // The current device gets the "active" icon, all others the delete icon
        if (currentDeviceUuid == deviceInstallation.uuid) {
            itemView.findViewById<ImageView>(R.id.removeIcon).setImageDrawable(
                ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_active
            ))
        } else {
            itemView.findViewById<ImageView>(R.id.removeIcon).setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_delete_red
                ))
        }
        // The click is wired whichever icon is shown, so the current device's row also reaches
        // deleteListener.
        itemView.findViewById<ImageView>(R.id.removeIcon).setOnSafeClickListener {
            deleteListener()
        }
        // This runs after the title was assigned and replaces the null name with "-". A model
        // whose name is null still leaves the title empty.
        if (deviceInstallation.deviceModel == null) {
            itemView.findViewById<TextView>(R.id.activeDeviceTitle).text = "-"
        }
    }
}
