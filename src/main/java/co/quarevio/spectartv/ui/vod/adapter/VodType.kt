package co.quarevio.spectartv.ui.vod.adapter

/** View types of the catalog; VOD and VOD_PORTRAIT match the row template ids "2" and "3". */
enum class VodType(val id: Int) {
    HEADER(1), CHANNEL(0), VOD(2), VOD_PORTRAIT(3)
}
