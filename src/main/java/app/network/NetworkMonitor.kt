/*
 * Publishes whether the device has an internet-capable network through a LiveData that starts as
 * true. startMonitoring checks the current active network once and posts the initial state. It
 * then registers a NetworkStateCallback that keeps posting changes. The registered flag turns
 * repeated starts into no-ops, and stopMonitoring unregisters that same callback and clears the
 * flag so a later start can register again.
 */
package app.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import StrDecryptor.StringDecoder as StringCipher
import app.util.Logger2
import app.ads.AdSdkManager
object NetworkMonitor {
    //初始化为有网
    val networkLiveData = MutableLiveData<Boolean>().apply {
        // The value is set directly at creation, so it is true at once and
        // NetworkStateCallback.onAvailable does nothing until a false has been posted.
        value = true
    }

    private var networkCallback: NetworkStateCallback? = null
    private var connectivityManager: ConnectivityManager? = null
    private var registered = false

    /**
     * 启动网络状态监听
     * - 注册 NetworkCallback
     * - 更新初始网络状态
     */
    fun startMonitoring() {
        if (registered) return

        val cm = AdSdkManager.application.getSystemService(StringCipher.decode("", "")) as ConnectivityManager

        connectivityManager = cm

        // With no active network, caps stays null and false is posted. postValue is asynchronous,
        // so reading the value right after this may still give the earlier state.
        val activeNetwork = connectivityManager?.activeNetwork
        val caps = activeNetwork?.let {
            connectivityManager?.getNetworkCapabilities(it)
        }

        if (caps != null &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        ) {
            networkLiveData.postValue(true)
        } else {
            networkLiveData.postValue(false)
        }

        // ===== 2. 注册网络变化监听 =====
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .build()

        // The instance is kept so stopMonitoring can unregister exactly the callback that was
        // registered.
        networkCallback = NetworkStateCallback()
        connectivityManager?.registerNetworkCallback(request, networkCallback as NetworkStateCallback)

        registered = true
    }


    /**
     * 停止网络状态监听
     * - 注销 NetworkCallback
     * - 释放系统资源
     */
    fun stopMonitoring() {
        networkCallback?.let {
            try {
                // Unregistering happens only while a registration is recorded, and any exception
                // it throws is logged and not rethrown.
                if (registered) {
                    registered = false
                    connectivityManager?.unregisterNetworkCallback(it)
                }
            } catch (e: Exception) {
                Logger2.debug(Logger2.TAG, StringCipher.decode("", "") + e.message)
            }
        }
    }

}
