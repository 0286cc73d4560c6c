/*
 * Holds the live TV screen's state as one data class whose nullable fields all start as null,
 * meaning nothing is loaded or selected yet; the fields are vars, so holders such as the reminder
 * callback update the shared instance in place.
 */
package co.quarevio.spectartv.ui.live

import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.Reminder
import co.quarevio.spectartv.data.model.UserContent
import co.quarevio.spectartv.data.model.VideoData

data class LiveTVViewState(
    var channelData: List<EpgChannel>? = null,
    var viewPagerData: List<ViewPagerData>? = null,
    var currentClickedChannel: EpgChannel? = null,
    var currentClickedProgram: EpgProgramme? = null,
    var lastClickedProgram: EpgProgramme? = null,
    var currentVideo: VideoData? = null,
    var reminderList: List<Reminder>? = null,
    var watchListData: UserContent? = null,
    var lastClickedChannel: String? = null
)
