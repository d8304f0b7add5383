/*
 * Resolves one device identifier and hands it to analytics, attribution and crash reporting. fetch
 * prefers the advertising ID from Play services. When that ID is missing or matches a decoded
 * value, it falls back to an identifier kept in KeyValueStore, or computes and stores a new one.
 * The choice lands in DeviceId.cachedDeviceId, and the later steps read DeviceId.deviceId, so the
 * caching must come first. The raw advertising ID, which may be null, is also written into the
 * caller's advertisingIdRef.
 */
package app.util

import StrDecryptor.StringDecoder
import app.network.sdkLoginRetry
import app.util.MmkvStore as KeyValueStore
import billing.CryptoUtils
import android.app.Application
import android.text.TextUtils
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdvertisingIdFetcher(val application: Application, val advertisingIdRef : Ref.ObjectRef<String?>) {

    /**
     * 获取上报sdk用的id需要，广告id优先，其次非广告id（本地已生成缓存过的），最后生产非广告id
     */
    fun fetch() {
        // 如果没有安装谷歌play服务会抛异常
        val adInfo: AdvertisingIdClient.Info? = try {
            // This is a blocking lookup. Called on the main thread it throws, and the generic
            // catch below turns that, like every other failure, into null.
            AdvertisingIdClient.getAdvertisingIdInfo(application)
        } catch (e: IOException) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            null
        } catch (e:GooglePlayServicesNotAvailableException) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            null
        } catch (e: Exception) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + e)
            null
        }
        val adId: String? = adInfo?.id
        val isLAT: Boolean? = adInfo?.isLimitAdTrackingEnabled

        Logger2.debug(Logger2.TAG, StringBuilder()
            .append(StringDecoder.decode("", ""))
            .append(adId)
            .append(StringDecoder.decode("", ""))
            .append(isLAT)
            .append(StringDecoder.decode("", ""))
            .toString())

        // This is stored before the fallback runs, so the caller gets null or the raw ID, never
        // the fallback value.
        advertisingIdRef.element = adId
        if (TextUtils.isEmpty(advertisingIdRef.element) || StringDecoder.decode("", "") == advertisingIdRef.element) {
            val deviceIdSaved = KeyValueStore.getString(StringDecoder.decode("", ""), "")
            if (TextUtils.isEmpty(deviceIdSaved) || StringDecoder.decode("", "") == deviceIdSaved) {
                DeviceId.cachedDeviceId = DeviceId.computeDeviceId()
                //保存下，重启app后复用
                KeyValueStore.putString(StringDecoder.decode("", ""), DeviceId.deviceId)
            } else {
                DeviceId.cachedDeviceId = deviceIdSaved
            }

            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + DeviceId.deviceId + StringDecoder.decode("", ""))
        } else {
            // The !! holds because the branch above already handled null and empty values.
            DeviceId.cachedDeviceId = advertisingIdRef.element!!
            KeyValueStore.putString(StringDecoder.decode("", ""), advertisingIdRef.element)
        }

        //第三方SDK上传
        val deviceId = DeviceId.deviceId
        if (!TextUtils.isEmpty(deviceId)) {
            // This is skipped for an empty ID, so no blank user is logged in.
            TDAnalytics.login(deviceId)
            Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), deviceId)
        }

        //获取了deviceId后再启动
        CoroutineScope(Dispatchers.Main).launch { sdkLoginRetry() }

        val lastDeviceId = DeviceId.deviceId
        // Partners get only an MD5 hash of the ID, and a Crashlytics failure is swallowed so it
        // cannot abort fetch.
        lastDeviceId?.let {
            Adjust.addGlobalPartnerParameter(StringDecoder.decode("", ""), CryptoUtils.md5(it))
            try {
                Firebase.crashlytics.setUserId(it)
            } catch (ignore: Exception) {
            }
        }
    }
}
