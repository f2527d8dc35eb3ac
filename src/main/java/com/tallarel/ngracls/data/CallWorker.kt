/*
 * Schedules a one-off background job that, after a delay in milliseconds, clears the stored call
 * id in GrannyPrefs and opens IncomingCallActivity in a new task. schedule enqueues the job and
 * returns its id. doWork runs later on a WorkManager thread, with prefs injected through Koin.
 */
package com.tallarel.ngracls.data

import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tallarel.ngracls.view.calls.IncomingCallActivity
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.koin.core.KoinComponent
import org.koin.core.inject

class CallWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters),
    KoinComponent {

    private val prefs: GrannyPrefs by inject()

    companion object {
        // The delay counts from enqueue time, so 60000 runs the job no sooner than one minute
        // later.
        fun schedule(context: Context, delay: Long):UUID {
            val workManager = WorkManager.getInstance(context)
            val work = OneTimeWorkRequestBuilder<CallWorker>()
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build()
            workManager.enqueue(work)
            return work.id
        }

        fun cancelWorks(context: Context) {
            // Cancels the CallWorker requests only, so the reminder chain keeps running.
            WorkManager.getInstance(context).cancelAllWorkByTag(CallWorker::class.java.name)
        }
    }

    override fun doWork(): Result {
        // Clears the stored id before the screen opens, so no pending call stays recorded once
        // this one has fired.
        prefs.saveCallUuid(null)
        val i = Intent(applicationContext, IncomingCallActivity::class.java)
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        applicationContext.startActivity(i)
        return Result.success()
    }
}
