/*
 * Derives a device identifier from the hardware serial, the secure Android ID setting or a random
 * UUID, logs all candidates, and returns a hex string of the chosen value's message digest. If
 * hashing throws, it returns the chosen value unhashed. A separate property reads a stored
 * identifier through the lookup helper over MmkvStore and keeps it in cachedDeviceId.
 * computeDeviceId never writes that cache, so the two paths are independent.
 */
package app.util

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import app.ads.LookupStringHelper
import app.ads.StringAppendAndBuild
import app.ads.StringAppendHelper
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.util.UUID

object DeviceId {
    // 已缓存的设备ID
    @JvmField
    var cachedDeviceId: String? = null
    private val TAG = StringDecoder.decode("", "")

    @JvmStatic
    val androidId: String
        get() {
            val androidId = Settings.Secure.getString(
                AdSdkManager.application.contentResolver,
                StringDecoder.decode("", "")
            )
            // Falls back to Build.SERIAL only when the settings lookup returns null; an empty
            // string is returned as it is.
            return androidId ?: Build.SERIAL
        }

    @JvmStatic
    fun computeDeviceId(): String {
        // 1. 通过 Android ID 获取（可能重置）
        val androidId = this.androidId
        // 2. 通过硬件序列号获取（部分设备不可用）
        val serial = Build.SERIAL
        // 3. 通过本地随机生成的 UUID（作为最后的补充）
        val uuid = UUID.randomUUID().toString()
        // 结合上面几种方式，优先使用硬件序列号，其次是 Android ID
        val deviceId = if (!TextUtils.isEmpty(serial) && StringDecoder.decode("", "") != serial) {
            serial
        } else if (!TextUtils.isEmpty(androidId) && StringDecoder.decode("", "") != androidId) {
            androidId
        } else {
            uuid // 使用 UUID 作为备用
        }

        val message = StringAppendAndBuild.appendDecodedAndBuild(
            "", "",
            StringAppendHelper.appendDecoded(
                "", "",
                StringAppendHelper.appendDecoded(
                    "", "",
                    StringAppendHelper.appendDecoded("", "", StringBuilder(), androidId), serial
                ), uuid
            ), deviceId
        )
        Logger2.debug(Logger2.TAG, message)

        // 对设备ID做摘要并转成十六进制字符串
        try {
            val digest = MessageDigest.getInstance(StringDecoder.decode("", ""))
            val hash = digest.digest(deviceId.toByteArray())
            // Each digest byte goes through toHex, and the pieces are joined with no separator.
            return hash.joinToString("", "", "") { toHex(it) }
        } catch (e: Exception) {
            // 摘要失败时返回未经处理的ID
        }
        // Reached only when getInstance or digest throws.
        return deviceId
    }

    @JvmStatic
    fun toHex(b: Byte): CharSequence {
        val s = StringDecoder.decode("", "")
        return String.format(s, b)
    }

    @JvmStatic
    val deviceId: String?
        get() {
            // The lookup runs again on every access while the cache is null or empty.
            if (TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = LookupStringHelper.decodeThenCombine("", "", MmkvStore, "")
            }
            return cachedDeviceId
        }
}
