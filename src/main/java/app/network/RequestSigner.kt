/*
 * Adds the current time, app version, a Google OS version string and the time zone to a request's
 * parameter map, then signs it. signParams sorts the map by key, joins the entries as key=value
 * pairs with a separator, leaves out one excluded key, appends a suffix, hashes the text with
 * hashHex and writes the hex digest back into the map. The map passed in is changed in place and
 * then returned. Key names and the hash algorithm are decoded through StrDecryptor at run time.
 */
package app.network

import android.app.Application
import com.evlaLin.mediation.R
import java.security.MessageDigest
import java.util.Base64
import java.util.TimeZone
import app.ads.AdSdkManager

/**
 * 请求签名
 */
object RequestSigner {

    init {
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
    }

    /**
     * The map must be mutable. Existing values under the added keys are overwritten, and all four
     * added entries take part in the digest.
     */
    fun signParams(params: MutableMap<String, String>): MutableMap<String, String> {
        // 添加系统时间
        params[StrDecryptor.StringDecoder.decode("", "")] = (System.currentTimeMillis() / 1000).toString()
        // 添加 App版本名称
        params[StrDecryptor.StringDecoder.decode("", "")] = getVersionName(AdSdkManager.application)
        // 添加 GoogleOS 版本号
        params[StrDecryptor.StringDecoder.decode("", "")] = AdSdkManager.application.getString(R.string.wonder_os_google_version)
        // 添加时区
        params[StrDecryptor.StringDecoder.decode("", "")] = getTimeZoneId()
        // 获取所有参数并按照 key 自然排序
        val sortedParams: Map<String, String> = params.toSortedMap()
        // 格式化参数并连接字符串
        val data = StringBuilder()
        for (entry in sortedParams.entries) {
            val key = entry.key
            val value = entry.value
            // Entries whose key matches this decoded name, ignoring case, are left out of the
            // signed text.
            if (key.equals(StrDecryptor.StringDecoder.decode("", ""), ignoreCase = true)) continue
            // The separator is written only between pairs, so the text never starts with one.
            if (data.isNotEmpty()) data.append(StrDecryptor.StringDecoder.decode("", ""))
            data.append("$key=$value")
        }
        // This suffix is appended even when no pairs were written.
        data.append(StrDecryptor.StringDecoder.decode("", ""))
        // 对字符串计算摘要
        val digest = hashHex(data.toString())
        // 设置签名参数
        params[StrDecryptor.StringDecoder.decode("", "")] = digest
        return params
    }

    /**
     * Kotlin's toByteArray uses UTF-8, and the encoder uses the standard Base64 alphabet.
     */
    fun base64Encode(s: String): String {
        return Base64.getEncoder().encodeToString(s.toByteArray())
    }

    fun hashHex(input: String): String {
        val md = MessageDigest.getInstance(StrDecryptor.StringDecoder.decode("", ""))
        // Each digest byte is formatted with a decoded pattern, and the pieces are joined with no
        // separator.
        return md.digest(input.toByteArray()).joinToString("") {
            StrDecryptor.StringDecoder.decode("", "").format(it)
        }
    }

    fun getTimeZoneId(): String {
        val deviceTimeZone = TimeZone.getDefault()
        val tz = deviceTimeZone.id
        // IDs shorter than two characters are replaced by a decoded default.
        return if (tz.length < 2) StrDecryptor.StringDecoder.decode("", "") else tz
    }

    fun getVersionName(context: Application): String {
        var versionName = ""
        val packageManager = context.packageManager
        try {
            // getPackageName()是你当前的包名，0代表是获取版本信息
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packInfo.versionName ?: ""
        } catch (e: Exception) {
            // If the lookup fails, the error is printed and an empty string is returned.
            e.printStackTrace()
        }
        return versionName
    }
}
