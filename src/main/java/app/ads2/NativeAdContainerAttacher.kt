/*
 * Creates a hidden FrameLayout at the bottom of the current activity's content view and gives it
 * to the presenter as its ad container. It then adds the presenter as an observer of the process
 * lifecycle. The observer is added even when no activity is current; in that case no container is
 * made and adContainer keeps whatever value it had.
 */
package app.ads2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.AdSdkManager

class NativeAdContainerAttacher(
    val holder: NativeAdPresenter
) {
    fun attach() {
        val application = AdSdkManager.application
        AdSdkManager.currentActivityRef.get()?.let { activity ->
            holder.adContainer = FrameLayout(activity).also {
                val content = activity.findViewById<FrameLayout>(android.R.id.content)
                it.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.CENTER
                }
                it.visibility = View.GONE
                content?.addView(it)
            }
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(holder)
    }
}
