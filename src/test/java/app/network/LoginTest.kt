package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import app.ads.AdSdkManager
import app.util.AdvertisingIdFetcher
import app.util.DeviceId
import app.util.MmkvStore
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.security.NoSuchAlgorithmException
import java.time.Duration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import support.Sdk

/** Device id, login, the login's follow-ups and the network monitor. The login URL is hidden. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        NetworkRig.fresh()
        DeviceId.cachedDeviceId = null
        AdSdkState.isFetching = false
        StrategyLoader.inFlight = false
    }

    /**
     * The advertising id becomes the device id (then its digest stops at the hidden name), the login
     * starts, tries three times (1 s, 2 s apart; the country lookup's service name is hidden) and reports its
     * failure once; the stored id is the fallback user id that starts the ad-strategy fetch.
     */
    @Test
    fun deviceIdThenLoginReportsFailureOnce() {
        val adId = AdvertisingIdClient.getAdvertisingIdInfo(AdSdkManager.application).id
        assertThrows(NoSuchAlgorithmException::class.java) {
            AdvertisingIdFetcher(AdSdkManager.application, Ref.ObjectRef()).fetch()
        }
        assertEquals(adId, DeviceId.deviceId)
        assertEquals(adId, MmkvStore.getString("", ""))
        looper.idleFor(Duration.ofMillis(2900))
        assertTrue(NetworkRig.calls("onSdkLogin").isEmpty())
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(listOf(false, null), NetworkRig.calls("onSdkLogin").single().take(2))
        assertTrue(AdSdkState.isFetching)
        looper.idleFor(Duration.ofSeconds(30))
        assertEquals(1, NetworkRig.calls("onSdkLogin").size)
    }

    /** The retry rule on a failed request (not an exception): three requests, then one failure report. */
    @Test
    fun loginGivesUpOnceAfterThreeRequests() {
        Sdk.serveHidden(Context.TELEPHONY_SERVICE)
        val start = System.currentTimeMillis()
        runBlocking { sdkLoginRetry() }
        Sdk.unserveHidden()
        assertTrue(System.currentTimeMillis() - start >= 3000)
        assertEquals(3, NetworkRig.errors("MessageDigest")) // each request stops at signing (hidden digest name)
        looper.idle()
        assertEquals(listOf(listOf(false, null, "")), NetworkRig.calls("onSdkLogin"))
        assertFalse(AdSdkState.isFetching) // no stored user id to fall back on
    }

    /** The network monitor: a lost network marks it offline; a network back re-fetches for the stored user id. */
    @Test
    fun networkBackRefetchesForStoredUser() {
        Sdk.serveHidden(Context.CONNECTIVITY_SERVICE)
        MmkvStore.putString("", "u1")
        AdSdkState.lastRunAt = 1L
        NetworkMonitor.startMonitoring()
        val cm = shadowOf(AdSdkManager.application.getSystemService(ConnectivityManager::class.java))
        val callback = cm.networkCallbacks.single()
        cm.setActiveNetworkInfo(null)
        callback.onLost(ShadowNetwork.newInstance(1))
        looper.idle()
        assertEquals(false, NetworkMonitor.networkLiveData.value)
        callback.onAvailable(ShadowNetwork.newInstance(1))
        assertTrue(StrategyLoader.inFlight)
        assertTrue(AdSdkState.isFetching)
        assertEquals(0L, AdSdkState.lastRunAt)
        NetworkMonitor.stopMonitoring()
        assertTrue(cm.networkCallbacks.isEmpty())
        Sdk.unserveHidden()
    }
}
