/*
 * Waits with a growing delay and then reloads a slot's ad if it is still not ready, stopping after
 * two retries.
 */
package ad.report

import app.ads.BuildStringHelper
import app.util.Logger2
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.delay
import StrDecryptor.StringDecoder
suspend fun runRetryTask(slot: AdSlot) {
    // The counter rises before the check, so calls 1 and 2 retry and later calls only log.
    slot.retryCount++
    if (slot.retryCount > 2) {
        Logger2.debug(
            Logger2.TAG,
            BuildStringHelper.appendDecodedAndBuild("", "", StringBuilder().append(slot.key))
        )
        return
    }
    // Back off 3^n seconds, capped at 60
    val delayTime = min(3.0.pow(slot.retryCount.toDouble()).toInt(), 60)
    val timeMillis =  TimeUnit.SECONDS.toMillis(delayTime.toLong())
    delay(timeMillis)
    // Readiness is checked after the wait, so an ad that loaded in the meantime is not reloaded.
    if (!slot.isReady()) {
        Logger2.debug(
            Logger2.TAG,
            BuildStringHelper.appendDecodedAndBuild(
                "", "",
                StringBuilder().append(slot.key)
                    .append(StringDecoder.decode("", ""))
                    .append(slot.retryCount)
            )
        )
        slot.getAd()?.reload()

    }
}
