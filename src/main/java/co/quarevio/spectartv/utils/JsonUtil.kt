/*
 * One shared Moshi instance with reflection-based adapters for Kotlin classes.
 */
package co.quarevio.spectartv.utils

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonUtil {
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
}
