/*
 * Posts a reminder notification and then schedules the next one three days later, so each run
 * keeps the chain going. WorkManager runs doWork, which calls notifyUser to build the notification
 * and then the companion's schedule to enqueue a new one-time request. schedule also sets a flag
 * in GrannyPrefs, and MainActivity reads that flag so it starts the chain only when the flag is
 * unset.
 */
package com.tallarel.ngracls.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.tallarel.ngracls.R
import com.tallarel.ngracls.view.MainActivity

import java.util.concurrent.TimeUnit

import org.koin.core.KoinComponent
import org.koin.core.inject

class NotificationWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters),
    KoinComponent {

    /**
     * Resolved from Koin on first access, because WorkManager builds the worker with only a
     * context and parameters.
     */
    private val prefs: GrannyPrefs by inject()
    /**
     * Each run posts under the same id, so a new reminder replaces the earlier one instead of
     * stacking beside it.
     */
    private val NOTIFICATION_ID = 941
    private val CHANNEL_ID = "Grn Notification"

    /**
     * This always returns success, so WorkManager never retries a run; the next reminder comes
     * only from the request that schedule enqueues.
     */
    override fun doWork(): Result {
        notifyUser(applicationContext)
        // Plan the next notification after showing this one
        schedule(applicationContext, prefs)
        return Result.success()
    }

    fun notifyUser(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later, the channel has to exist before notify, or the notification is
        // not shown.
        createChannel(notificationManager)

        val intent = Intent(context, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(context, 100, intent, 0)

        // The custom layout supplies the whole visible body; the builder adds only the icon and
        // the tap action.
        val notificationLayout = RemoteViews(context.packageName, R.layout.item_notification)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContent(notificationLayout)
            .setContentIntent(pendingIntent)
            .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun createChannel(notificationManager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    CHANNEL_ID,
                    "Notification Channel",
                    NotificationManager.IMPORTANCE_HIGH
                )
            // Calling this on every run adds no extra channels, because the channel id is fixed.
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    companion object {
        fun schedule(context: Context, prefs: GrannyPrefs) {
            val request = OneTimeWorkRequestBuilder<NotificationWorker>()
                .setInitialDelay(3, TimeUnit.DAYS)
                .build()
            val workManager = WorkManager.getInstance(context)
            workManager.enqueue(request)
            // Nothing shown here clears the flag, so once it is set, further reminders depend only
            // on each run calling schedule again.
            prefs.saveNotificationPlanned(true)
        }
    }
}
