/*
 * Serves the catalog screens. Row lists and episode lists are published through LiveData, a
 * programme lookup answers by callback, and the PIN is read straight from the stored profile.
 */
package co.quarevio.spectartv.ui.vod

import androidx.lifecycle.MutableLiveData

import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class VodViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    val vodRows = MutableLiveData<List<VodRowData>?>()
    val episodes = MutableLiveData<List<VodRowItem>?>()

    fun fetchVodRows(categoryId: String?) {
        // A reply without a body posts null, and observers receive that null too.
        safeRepositoryApiCall({ userRepository.vodListRequest(categoryId) }) { vodRows.value = it.body() }
    }

    fun fetchEpisodes(seriesId: String) {
        safeRepositoryApiCall({ userRepository.seasonsRequest(seriesId) }) { episodes.value = it.body() }
    }

    /** The EPG item's programme, which programme details take as its argument. */
    fun fetchProgramme(epgId: String, callback: (EpgProgramme) -> Unit) {
        // The callback is skipped when the reply lacks a body or a programme.
        safeRepositoryApiCall({ userRepository.fetchEpgInfo(epgId) }) { it.body()?.programme?.let(callback) }
    }

    /**
     * Null when no profile is stored.
     */
    fun getParentalPin() = userRepository.getUserProfileData()?.pinCode
}
