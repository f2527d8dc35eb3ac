/*
 * Checks the periodic reminder after launch. Each three days of main-looper time must add one
 * SUCCEEDED NotificationWorker run. Each run must leave a single notification with the expected
 * channel, layout, icon and MainActivity intent, and keep one run ENQUEUED. instrumentedPackages
 * makes Robolectric instrument androidx.work classes too.
 */
package com.tallarel.ngracls

import android.app.NotificationManager
import android.os.Looper
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.SUCCEEDED
import com.tallarel.ngracls.data.NotificationWorker
import com.tallarel.ngracls.view.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(instrumentedPackages = ["androidx.work"])
class ReminderTest : AppTest() {
    @Test
    fun reminderComesEveryThreeDays() {
        launch()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        for (run in 1..2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3))
            waitUntil { works(NotificationWorker::class.java).count { it.state == SUCCEEDED } == run }
            // single() on the second pass shows that the new run replaced the earlier notification
            // rather than adding one.
            val notification = notifications.allNotifications.single()
            assertEquals("Grn Notification", notification.channelId)
            assertEquals(R.layout.item_notification, notification.contentView.layoutId)
            assertEquals(R.mipmap.ic_launcher_round, notification.smallIcon.resId)
            assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
            assertEquals(1, works(NotificationWorker::class.java).count { it.state == ENQUEUED })
        }
        // Both runs post under the same id.
        assertEquals(notifications.allNotifications.single(), notifications.getNotification(941))
    }
}
