/*
 * A WorkManager worker that writes one debug log line under LOG_TAG and always reports success,
 * doing no other work.
 */
package com.evlaLin.mediation.firebase

import StrDecryptor.StringDecoder
import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        Log.d(LOG_TAG, StringDecoder.decode("", ""))
        // Indicate whether the task finished successfully with the Result
        return Result.success()
    }

    companion object {
        @JvmField
        val LOG_TAG: String =
            StringDecoder.decode("", "")
    }
}
