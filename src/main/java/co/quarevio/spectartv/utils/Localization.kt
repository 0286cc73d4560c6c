/*
 * Looks up string resources by name at runtime through the Koin-provided Context. A missing
 * resource gives null from getIdentifier's 0, or the name itself from getByResName.
 */
package co.quarevio.spectartv.utils

import android.content.Context
import org.koin.core.KoinComponent
import org.koin.core.get

/** The app's string resources, looked up by name. */
object Localization : KoinComponent {
    fun getByResNameNullable(name: String): String? {
        val context = get<Context>()
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }

    fun getByResName(name: String): String = getByResNameNullable(name) ?: name
}
