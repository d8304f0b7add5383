/*
 * Requests review info from the Play in-app review API, launches the review flow with it, and
 * falls back to openStoreListing when either the request or the flow fails. requestReview is the
 * entry point. Each task gets a completion listener and a failure listener, and these route to the
 * other methods. If building or starting the fallback intent throws, the error is logged and
 * passed to the SDK listener on AdSdkManager, but only when one is registered.
 */
package app.review

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.ads.AdSdkManager
import StrDecryptor.StringDecoder
import app.util.Logger2 as DebugLog
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.safedk.android.utils.Logger
import com.evlaLin.mediation.sdk.EvlaLinSdkListener

object ReviewHelper {
    // Launches the review flow once the review info request has succeeded.
    @JvmStatic
    fun onReviewInfoReady(reviewManager: ReviewManager, activity: Activity, task: Task<ReviewInfo>) {
        // A failed request also reaches this completion listener. Nothing happens here in that
        // case, because onReviewRequestFailed handles it.
        if (task.isSuccessful) {
            // task.result is read only after the success check, since reading the result of a
            // failed task throws.
            val flow: Task<Void> = reviewManager.launchReviewFlow(activity, task.result)
            flow.addOnCompleteListener { onReviewFlowComplete(it) }
            flow.addOnFailureListener { onReviewFlowFailed(activity, it) }
        }
    }

    @JvmStatic
    fun requestReview(activity: Activity) {
        // A new manager is created on each call and passed along, so the flow is launched on the
        // same instance that produced the review info.
        val reviewManager: ReviewManager = ReviewManagerFactory.create(activity)
        val request: Task<ReviewInfo> = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { onReviewInfoReady(reviewManager, activity, it) }
        request.addOnFailureListener { onReviewRequestFailed(activity, it) }
    }

    @JvmStatic
    fun onReviewFlowComplete(task: Task<*>) {
        // Only success is logged here. A failed flow is handled by the failure listener attached
        // next to this one.
        if (task.isSuccessful) {
            DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", ""))
        }
    }

    @JvmStatic
    fun onReviewFlowFailed(activity: Activity, e: Exception) {
        DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", "") + e.getLocalizedMessage())
        openStoreListing(activity)
    }

    // Fallback when the review flow cannot be used: starts an intent for this app's package.
    @JvmStatic
    fun openStoreListing(activity: Activity) {
        DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", ""))
        try {
            val packageName = activity.getPackageName()
            val it = Intent(StringDecoder.decode("", ""))
            val sb = StringBuilder()
            sb.append(StringDecoder.decode("", "")).append(packageName)
            it.setData(Uri.parse(sb.toString()))
            it.setPackage(StringDecoder.decode("", ""))
            startActivitySafely(activity, it)
        } catch (e: Exception) {
            DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", "") + e.getLocalizedMessage())
            val sdkListener: EvlaLinSdkListener? = AdSdkManager.sdkListener
            if (sdkListener != null) {
                val decode = StringDecoder.decode("", "")
                sdkListener.onReviewTriggerFail(decode)
            }
        }
    }

    @JvmStatic
    fun onReviewRequestFailed(activity: Activity, e: Exception) {
        DebugLog.debug(DebugLog.TAG, StringDecoder.decode("", "") + e.getLocalizedMessage())
        openStoreListing(activity)
    }

    // Logs the call for SafeDK and starts the activity when an intent is given.
    @JvmStatic
    fun startActivitySafely(activity: Activity, it: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        // The log line is written even when no activity is started.
        if (it == null) {
            return
        }
        activity.startActivity(it)
    }
}
