/*
 * Turns system network events into updates of NetworkMonitor.networkLiveData and restarts SDK work
 * when connectivity returns after a loss. onAvailable acts only while the LiveData reads false. In
 * that case it posts true and resets AdSdkState. It then either retries login when no stored user
 * id exists, or starts a strategy config load guarded by StrategyLoader.inFlight. Last, it loads a
 * LevelPlay ad if that network is not initialized. onLost re-checks the active network and posts
 * false or true depending on what it finds.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import app.ads.LookupStringHelper
import StrDecryptor.StringDecoder as StringCipher
import app.util.MmkvStore
import ads.levelplay.LevelPlayNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.Logger2
import app.ads.AdSdkManager

class NetworkStateCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {

        // 防止多回调并发重复触发任务
        val isInit = NetworkMonitor.networkLiveData.value!!
        // For example, true (the initial value, or one set by an earlier onAvailable) returns
        // here. False, posted by onLost or startMonitoring, lets the restart run.
        if (isInit) {
            return
        }

        NetworkMonitor.networkLiveData.postValue(true)

        Logger2.debug(
            Logger2.TAG,
            StringCipher.decode("", "")
        )

        AdSdkState.resetState()

        // 从mmkv 获取用户id
        val uuid = LookupStringHelper.decodeThenCombine("", "", MmkvStore, "")
        // A blank id means there is no stored login, so login is retried on the main thread
        // instead of loading config.
        if (uuid.isBlank()) {
            CoroutineScope(Dispatchers.Main).launch {
                sdkLoginRetry()
            }
        } else {
            if (StrategyLoader.inFlight) {
                Logger2.debug(Logger2.TAG, StringCipher.decode("", ""))
            } else {
                // The flag is set before launching, so a later callback sees a load already in
                // progress and only logs.
                StrategyLoader.inFlight = true
                CoroutineScope(Dispatchers.Main).launch { loadStrategyConfig(uuid) }
            }
            // The token is saved whether or not a new load was started.
            AdSdkState.saveToken(uuid)
        }

        val network = LevelPlayNetwork
        if (!network.initialized) {
            val activity = AdSdkManager.currentActivityRef.get()
            // An ad is loaded only when the weakly held activity is still alive and a non-blank
            // tag exists.
            if (activity != null && !network.tag.isNullOrBlank()) {
                network.loadAd(activity, network.tag!!)
            }
        }
    }


    override fun onLost(network: Network) {

        // onLost may fire while another network is still usable, so the active network is checked again
        val cm: ConnectivityManager =
            AdSdkManager.application
                .getSystemService(StringCipher.decode("", "")) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = cm.activeNetworkInfo
        // For example, a null activeNetworkInfo gives false here, and false is posted below.
        val isNetFlag = if (activeNetworkInfo != null) activeNetworkInfo.isConnected else false
        val activeNetworkInfo2 = if (isNetFlag)
            (AdSdkManager.application
                .getSystemService(StringCipher.decode("", "")) as ConnectivityManager).activeNetworkInfo
        else null
        val isAvailable =
            if (activeNetworkInfo2 != null) activeNetworkInfo2.isAvailable else false
        // Connectivity is reported only when the active network is both connected and available.
        if (!isNetFlag || !isAvailable) {

            Logger2.debug(
                Logger2.TAG,
                StringCipher.decode("", "")
            )

            NetworkMonitor.networkLiveData.postValue(false)
            return
        }

        Logger2.debug(
            Logger2.TAG,
            StringCipher.decode("", "")
        )
        // Another network is still usable, so the state stays true.
        NetworkMonitor.networkLiveData.postValue(true)
    }

}
