/*
 * Creates the shared Gson once under a lock on the class, so racing first calls share one
 * instance. The value is then serialized outside the lock.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The SDK's shared Gson, created on first use.
 */
object JsonUtils {
    @JvmField
    var gson: Gson? = null

    @JvmStatic
    fun toJson(value: Any?): String? {
        val json = synchronized(JsonUtils::class.java) {
            if (gson == null) {
                gson = GsonBuilder().create()
            }
            gson
        }
        return json?.toJson(value)
    }
}
