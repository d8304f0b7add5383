/*
 * Wraps a shared, nullable MMKV instance in typed get and put helpers, and keeps per-day counts as
 * one JSON record. Until mmkv is assigned, every getter returns its default and every put does
 * nothing, with no error raised.
 */
package app.util

import StrDecryptor.StringDecoder
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.evlaLin.mediation.sdk.bean.DailyData

/**
 * MMKV storage utility class
 *
 */
object MmkvStore {

    val dailyKey = StringDecoder.decode("","")

    var mmkv: MMKV? = null

    fun getString(key: String?, defValue: String): String {
        return mmkv?.decodeString(key, defValue) ?: defValue
    }

    fun getInt(key: String, defValue: Int): Int {
        return mmkv?.decodeInt(key, defValue) ?: defValue
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv?.encode(key, value)
    }

    fun getBoolean(key: String): Boolean {
        return mmkv?.decodeBool(key, false) ?: false
    }

    fun getLong(key: String, defValue: Long): Long {
        return mmkv?.decodeLong(key, defValue) ?: defValue
    }

    fun putString(key: String, value: String?) {
        // A null value is skipped, so whatever was stored under key stays.
        if (value != null) {
            mmkv?.encode(key, value)
        }
    }

    fun putInt(key: String, value: Int) {
        mmkv?.encode(key, value)
    }

    fun putLong(key: String, value: Long) {
        mmkv?.encode(key, value)
    }

    fun getDailyTimes(key: String): Int {
        val today = TimeUtil.formatNow()
        var json = getString(dailyKey, "")
        var data = if (json.isNotEmpty()) {
            Gson().fromJson(json, DailyData::class.java)
        } else null

        // A missing record, or one with another date, is replaced by an empty map and saved, so
        // counts reset once TimeUtil.formatNow gives a new value.
        if (data == null || today != data.date) {
            data = DailyData(today, mutableMapOf())
            putString(dailyKey, Gson().toJson(data))
        }

        // Keys absent from today's map read as 0.
        return data.timesMap.getOrDefault(key, 0)
    }

}
