/*
 * Lists the account's devices and hands each row's delete tap to deleteListener with that row's
 * device. The adapter keeps its own copy of the list, so removeData can drop a device locally
 * without another fetch. Each row's binding also gets the current device's uuid.
 */
package co.quarevio.spectartv.ui.settings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.DeviceInstallation

class ActiveDeviceAdapter(private val deleteListener: (DeviceInstallation) -> Unit) :
    RecyclerView.Adapter<ActiveDeviceViewHolder>() {

    private val devices = mutableListOf<DeviceInstallation>()
    private var currentDeviceUuid: String? = null

    fun notifyDataChanged(list: List<DeviceInstallation>, currentDeviceUuid: String) {
        devices.clear()
        devices.addAll(list)
        this.currentDeviceUuid = currentDeviceUuid
        notifyDataSetChanged()
    }

    fun removeData(device: DeviceInstallation) {
        // remove compares with equals and drops only the first equal device. A device that isn't
        // in the list changes nothing, but the list still redraws.
        devices.remove(device)
        notifyDataSetChanged()
    }

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ActiveDeviceViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.active_device_item_layout, parent, false)
    )

    override fun onBindViewHolder(holder: ActiveDeviceViewHolder, position: Int) {
        val device = devices[position]
        // The click lambda captures this position's device, so a tap deletes the device the row
        // shows.
        holder.bindView(device, currentDeviceUuid) { deleteListener(device) }
    }
}
