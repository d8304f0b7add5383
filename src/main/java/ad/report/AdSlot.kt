/*
 * Ties one configured ad position to its current AdLoader, the listener and provider for its
 * events, and a retry counter used by runRetryTask. Slots compare and hash by adPosition alone, so
 * two slots for the same position count as equal in sets and maps.
 */
package ad.report

import app.ads.LoadCallback
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import StrDecryptor.StringDecoder
class AdSlot(
    val config: AdConfigBean,
)  {

    var requestId: String = StringBuilder().toString()



    @JvmField
    var ad: AdLoader? = null

    /**
     * Incremented by runRetryTask and zeroed by reset; once it passes two without a reset, further
     * retries only log.
     */
    @Volatile
    var retryCount : Int = 0


    var loadedAt: Long = System.currentTimeMillis()

    val reporter :AdEventReporter  =  AdEventReporter(this)


    var adKey: String = StringBuilder().toString()


    var callback: AdListener2? = null


    var provider: LoadCallback? = null

    /**
     * Stamps the key as both placement and adId before asking the loader to show; with no loader,
     * only the callback is stored.
     */
    fun bind(key: String, listener: AdListener2?) {
        callback = listener
        ad?.placement = key
        ad?.adId = key
        ad?.show()
    }

    fun getAd(): AdLoader? {
        return ad
    }

    fun isReady(): Boolean {
        return ad?.isLoaded() == true
    }

    fun reset() {
        retryCount = 0


        provider = null


        // Only a NativeAd discards its held ad before reloading; other loaders go straight to
        // reload.
        when( val current = ad  ){
            is NativeAd ->{
                current.discardLoadedAd()
            }
            else ->{

            }
        }
        ad?.reload()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdSlot

        return config.adPosition == other.config.adPosition
    }

    override fun hashCode(): Int {
        return config.adPosition.hashCode()
    }

    /**
     * Built anew on each read as a decoded prefix plus business-type-adPosition, and used to tag
     * retry log lines.
     */
    val key: String get() {
        return StringBuilder()
            .append(StringDecoder.decode("", ""))
            .append(config.business)
            .append("-")
            .append(config.type)
            .append("-")
            .append(config.adPosition)
            .toString()
    }
}
