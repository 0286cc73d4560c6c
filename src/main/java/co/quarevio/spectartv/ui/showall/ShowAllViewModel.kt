/*
 * Holds state for a show-all screen. fetchVodData stores the given row and posts a VodDataLoaded
 * event through viewEvent. fetchPurchaseContent loads the purchase list through the user
 * repository into purchaseContentData, then runs the caller's callback.
 */
package co.quarevio.spectartv.ui.showall

import androidx.lifecycle.MutableLiveData
import co.quarevio.spectartv.data.model.PurchaseContentData
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class ShowAllViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    val viewEvent: MutableLiveData<ShowAllViewEvent?> by lazy { MutableLiveData<ShowAllViewEvent?>() }

    var vodData: VodRowData? = null
    var purchaseContentData: List<PurchaseContentData?>? = null

    fun fetchVodData(vodData: VodRowData) {
        this.vodData = getVodListingWithPurchaseFilter(vodData)
        viewEvent.postValue(this.vodData?.let { ShowAllViewEvent.VodDataLoaded(it) })
    }

    private fun getVodListingWithPurchaseFilter(vodData: VodRowData): VodRowData {
        return vodData
    }

    fun getParentalPin(): String? {
        return userRepository.getUserProfileData()?.pinCode
    }

    /**
     * The callback runs only when the response has a body, after purchaseContentData is set, so
     * callers can read that field inside it; an empty body leaves the old list and never calls
     * back.
     */
    fun fetchPurchaseContent(callBack: () -> Unit) {
        safeRepositoryApiCall({ userRepository.fetchPurchaseList() }) { response ->
            response.body()?.let {
                purchaseContentData = it.getPurchasedContentList()
                callBack()
            }
        }
    }


}
