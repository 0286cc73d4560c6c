/*
 * Side-menu adapter holding the items and one clicked position. Each row is a TextView drawn in
 * ConfigRepository.selectedColor when its position is the clicked one, and in white otherwise. A
 * tap marks the row, redraws the list and then calls onClick. notifyDataChanged either replaces
 * the list, skipping an equal one unless forced, or swaps in one item by id.
 */
package co.quarevio.spectartv.ui.menu

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.repository.ConfigRepository
import org.koin.core.KoinComponent
import org.koin.core.inject

/** The side menu's rows; the clicked row is shown in the branding colour. */
class MenuAdapter(private val onClick: (UserSideMenu, Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use.
     */
    private val configRepository: ConfigRepository by inject()
    private var items: List<UserSideMenu> = emptyList()
    /**
     * NO_POSITION (-1) matches no row, so every row starts white.
     */
    private var clickedPosition = RecyclerView.NO_POSITION

    /**
     * Does not redraw; the change shows on the next bind.
     */
    fun setCurrentClickedItem(position: Int) {
        clickedPosition = position
    }

    fun updateClickedItem(position: Int) {
        clickedPosition = position
        notifyDataSetChanged()
    }

    fun resetClickItem() = updateClickedItem(RecyclerView.NO_POSITION)

    fun notifyDataChanged(list: List<UserSideMenu>, forceUpdate: Boolean) {
        // List inequality compares the items one by one with equals.
        if (forceUpdate || list != items) {
            items = list
            notifyDataSetChanged()
        }
    }

    fun notifyDataChanged(item: UserSideMenu) {
        // Every item with a matching id is replaced. An unknown id leaves the list as it was but
        // still redraws it.
        items = items.map { if (it.id == item.id) item else it }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.side_menu_item_layout, parent, false)
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).run {
            text = item.title
            // The highlight follows a position, not an item, so after the list changes it stays on
            // the same index.
            setTextColor(if (position == clickedPosition) configRepository.selectedColor else Color.WHITE)
            setOnClickListener {
                // The highlight is set before onClick runs, so it is already in place if onClick
                // navigates away.
                updateClickedItem(position)
                onClick(item, position)
            }
        }
    }

    override fun getItemCount() = items.size
}
