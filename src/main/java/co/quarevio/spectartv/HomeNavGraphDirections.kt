/*
 * Builds the home graph's navigation actions together with their arguments. NavAction pairs an
 * action id with a Bundle, which NavController hands to the destination as its arguments. Each
 * setter puts one key and returns the same NavAction, so calls chain, and setting a key twice
 * keeps the last value. Each factory returns a fresh NavAction, some with their required arguments
 * already in the bundle.
 */
package co.quarevio.spectartv

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem

/** Hand-written stand-in for the Safe Args directions: a global action and its arguments. */
class NavAction(private val actionId: Int, private val bundle: Bundle = Bundle()) : NavDirections {
    override fun getActionId() = actionId
    override fun getArguments() = bundle
    /**
     * Example: toProgramDetailsFragment().setChannelId("7").setProgramId("42") carries both keys
     * in one bundle.
     */
    fun setCategoryId(v: String?) = apply { bundle.putString("categoryId", v) }
    fun setChannelId(v: String?) = apply { bundle.putString("channelId", v) }
    fun setProgramId(v: String?) = apply { bundle.putString("programId", v) }
    fun setIsFromPIP(v: Boolean) = apply { bundle.putBoolean("isFromPIP", v) }
    fun setEpgProgramOffset(v: String?) = apply { bundle.putString("epgProgramOffset", v) }
    fun setGroupIdFilter(v: String?) = apply { bundle.putString("groupIdFilter", v) }
    fun setVodId(v: String?) = apply { bundle.putString("vodId", v) }
    /**
     * The programme goes through its own writeToParcel whenever the bundle is parcelled, so
     * EpgProgramme has to stay Parcelable.
     */
    fun setEpgProgramme(v: EpgProgramme?) = apply { bundle.putParcelable("epgProgramme", v) }
    fun setEpgId(v: String?) = apply { bundle.putString("epgId", v) }
    fun setShareUrl(v: String?) = apply { bundle.putString("shareUrl", v) }
    fun setMaxAllowed(v: Boolean) = apply { bundle.putBoolean("maxAllowed", v) }
}

/**
 * Each call gets a new Bundle from the default argument, so arguments set on one action never show
 * up on another.
 */
object HomeNavGraphDirections {
    fun toVodFragment() = NavAction(R.id.toVodFragment)
    fun toPgpFragment() = NavAction(R.id.toPgpFragment)
    fun toLiveTvFragment() = NavAction(R.id.toLiveTvFragment)
    fun toChannelListFragment() = NavAction(R.id.toChannelListFragment)
    fun toSubscriptionFragment() = NavAction(R.id.toSubscriptionFragment)
    fun toReminderFragment(title: String) = NavAction(R.id.toReminderFragment, bundleOf("title" to title))
    fun toSettingsFragment(title: String) = NavAction(R.id.toSettingsFragment, bundleOf("title" to title))
    fun actionGlobalOnBoardingFragment() = NavAction(R.id.action_global_onBoardingFragment)
    fun toSearchFragment() = NavAction(R.id.toSearchFragment)
    fun toProgramDetailsFragment() = NavAction(R.id.toProgramDetailsFragment)
    fun toPictureInPictureLivePlayer() = NavAction(R.id.toPictureInPictureLivePlayer)
    /**
     * VodRowData and VodRowItem are only Serializable, so bundleOf stores them as Serializable
     * values.
     */
    fun toShowAllFragment(vodRowData: VodRowData) = NavAction(R.id.toShowAllFragment, bundleOf("vodRowData" to vodRowData))
    fun toSeasonFragment(series: VodRowItem) = NavAction(R.id.toSeasonFragment, bundleOf("series" to series))
    fun toActiveDeviceFragment() = NavAction(R.id.toActiveDeviceFragment)
    fun toActivateDeviceFragment() = NavAction(R.id.toActivateDeviceFragment)
}
