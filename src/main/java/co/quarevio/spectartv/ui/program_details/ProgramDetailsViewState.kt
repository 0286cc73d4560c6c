package co.quarevio.spectartv.ui.program_details

import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.UserContent

/** The programme shown (with its reminder flag and id) and its watch-list entry. */
class ProgramDetailsViewState(var reminder: EpgProgramme? = null, var watchListData: UserContent? = null)
