/*
 * Shows a full-screen, dimmed dialog that back presses and outside taps cannot close, with a close
 * button that appears only after eight seconds. Tapping that button does not close the dialog
 * itself; it calls AdSdkManager.scheduleDismissLoading. A main-thread coroutine started in init
 * reveals the button, and dismiss cancels that coroutine.
 */
package app.loading

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ads.AdSdkManager
import com.evlaLin.mediation.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 加载弹窗：8 秒后显示关闭按钮。
 * 点击关闭：调用 scheduleDismissLoading()。
 */
class LoadingDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    private val loadingJob: Job

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.wsdk_loading_dialog)
        window?.apply {
            attributes?.gravity = Gravity.CENTER
            this.attributes.dimAmount = 0.5f
            // Reassigning the attributes applies the gravity and dim changes made above, together
            // with the full-screen size, to the window.
            this.attributes = this.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // Stays hidden until the delayed job runs, so no user action can close the dialog during
        // the first eight seconds.
        findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClicked(it) }
        loadingJob = CoroutineScope(Dispatchers.Main).launch {
            delay(8_000)
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }
    }

    private fun onCloseClicked(view: View) {
        AdSdkManager.scheduleDismissLoading()
    }

    override fun dismiss() {
        // Cancelling first stops a pending delay from later changing the close button after the
        // dialog is gone.
        loadingJob.cancel()
        super.dismiss()
    }
}
