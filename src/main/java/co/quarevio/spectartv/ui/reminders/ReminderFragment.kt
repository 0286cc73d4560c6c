/*
 * Lists the user's reminders using LiveTvViewModel. setupView sets the title from the arguments
 * and requests the reminder list. When the request's callback runs, it reads
 * viewState.reminderList into a new inner adapter and shows the empty text if there are none. Each
 * row shows the title, the channel name and the start formatted by getReminderFromToFormat. A tap
 * opens the programme details by its programme id.
 */
package co.quarevio.spectartv.ui.reminders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.Reminder
import co.quarevio.spectartv.extensions.getReminderFromToFormat
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.ui.base.BaseFragment
import co.quarevio.spectartv.ui.live.LiveTvViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's reminders; a tap opens the programme's details by its id. */
class ReminderFragment : BaseFragment<LiveTvViewModel>() {

    /**
     * Koin scopes this instance to this fragment, so its viewState is not shared with
     * LiveTvFragment.
     */
    override val mViewModel: LiveTvViewModel by viewModel()
    private val args: ReminderFragmentArgs by navArgs()

    override fun getLayout() = R.layout.fragment_reminder

    override fun getToolbarLeftIcon() = R.drawable.ic_side_menu

    override fun hasToolbar() = true

    override fun isImageAsToolbarTitle() = false

    override fun setupView() {
        setToolbarTitle(args.title)
        val list = requireView().findViewById<RecyclerView>(R.id.reminderList)
        // The layout manager is set now; the adapter is set only when the reminders arrive.
        list.layoutManager = LinearLayoutManager(requireContext())
        mViewModel.fetchReminders {
            val reminders = mViewModel.viewState.reminderList.orEmpty()
            // view?. skips the empty text when the callback arrives after the view is gone.
            if (reminders.isEmpty()) view?.findViewById<View>(R.id.emptyText)?.show()
            // Each fetch installs a new adapter over that snapshot of the list.
            list.adapter = ReminderAdapter(reminders)
        }
    }

    /**
     * Declared inner so its rows can reach the fragment's findNavController.
     */
    private inner class ReminderAdapter(val reminders: List<Reminder>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = reminders.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(parent.inflate(R.layout.reminder_item_layout)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val reminder = reminders[position]
            holder.itemView.findViewById<TextView>(R.id.reminderTitle).text = reminder.title
            holder.itemView.findViewById<TextView>(R.id.reminderTime).text =
                "${reminder.channelName} | ${reminder.start.getReminderFromToFormat(null) ?: ""}"
            holder.itemView.setOnSafeClickListener {
                // Navigates with the id alone; no EpgProgramme is passed.
                findNavController().navigate(HomeNavGraphDirections.toProgramDetailsFragment().setEpgId(reminder.programeId))
            }
        }
    }
}
