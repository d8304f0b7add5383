/*
 * A coroutine body that repeatedly redraws ad debug info in a FragmentTwo's root view.
 */
package app.ui

import android.view.View
import com.evlaLin.mediation.test.FragmentTwo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Refreshes the fragment's view every five seconds while the scope is active.
class FragmentTwoRefreshLoop(fragmentTwo: FragmentTwo) : suspend (CoroutineScope) -> Unit {
    @JvmField
    val fragment: FragmentTwo = fragmentTwo

    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // The wait comes before each refresh, so the first refresh happens five seconds after
            // start. Cancelling during the delay ends the loop.
            delay(5000L)
            val view: View? = fragment.rootView
            // A null rootView skips only that tick, and the loop keeps polling.
            if (view != null) {
                fragment.showAdDebugInfo(view)
            }
        }
    }
}
