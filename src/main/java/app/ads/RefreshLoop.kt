/*
 * Periodic banner refresh run inside ForegroundTracker's job: every 180000 ms, if the app is not
 * paused, auto-refresh is on and a banner placement is recorded, it closes banners and reshows
 * that placement through BannerShowCallback.
 */
package app.ads

import StrDecryptor.StringDecoder
import app.util.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

object RefreshLoop {
    private const val REFRESH_INTERVAL_MS = 180000L

    // Every interval, reloads the last banner placement while the app is in the foreground.
    suspend fun refreshBanners(scope: CoroutineScope) {
        // Cancelling the job stops the loop either at this check or at once inside delay, which
        // throws on cancellation.
        while (scope.isActive) {
            delay(REFRESH_INTERVAL_MS)
            if (!ForegroundTracker.isPaused && AdController.autoRefreshEnabled) {
                val placement = AdController.lastBannerPlacement
                if (placement.isNotEmpty()) {
                    Logger2.debug(StringDecoder.decode("", ""))
                    val current = AdController.lastBannerPlacement
                    AdController.closeBanners(current, BannerShowCallback { current })
                }
            }
        }
    }
}
