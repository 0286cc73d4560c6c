/*
 * Builds the settings list from exactly two fixed rows. The position doubles as the view type, so
 * row 0 gets the user layout and row 1 the system layout. Setting userProfile redraws both rows,
 * and each holder gets the listener for its controls.
 */
package co.quarevio.spectartv.ui.settings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.UserProfile

/** Row 0: the user section, row 1: the system section. */
class SettingsAdapter(private val listener: SettingsListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until set; the holders are then bound with a null profile.
     */
    var userProfile: UserProfile? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = 2

    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            UserSettingsViewHolder(inflater.inflate(R.layout.user_settings_item_layout, parent, false))
        } else {
            SystemSettingsViewHolder(inflater.inflate(R.layout.system_settings_item_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The user row also gets the profile's package list, which is null when the profile or any
        // link in the chain is missing.
        when (holder) {
            is UserSettingsViewHolder -> holder.bindView(userProfile, listener, userProfile?.userPackages?.userPackage)
            is SystemSettingsViewHolder -> holder.bindView(userProfile, listener)
        }
    }
}
