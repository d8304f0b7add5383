/*
 * Suspends for three seconds, logs, then asks AdController to show a splash for the stored
 * placement with the flag set to true.
 */
package app.ads

import StrDecryptor.StringDecoder
import app.util.Logger2
import kotlinx.coroutines.delay

class DelayedCommitTask(private val placementId: String) {
    suspend fun run() {
        delay(3000L)
        Logger2.debug(StringDecoder.decode("", ""))
        AdController.showSplash(placementId, true)
    }
}
