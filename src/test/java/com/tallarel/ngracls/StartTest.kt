/*
 * Checks start-up and home navigation. Launching must hide the progress view and show the
 * container holding SplashFragment. Each home entry opens its fragment, and the back button
 * returns to SplashFragment.
 */
package com.tallarel.ngracls

import android.view.View
import com.tallarel.ngracls.data.NotificationWorker
import com.tallarel.ngracls.view.MainActivity
import com.tallarel.ngracls.view.SplashFragment
import com.tallarel.ngracls.view.calls.CallsFragment
import com.tallarel.ngracls.view.chat.ChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun startShowsTheHomeScreenAndPlansTheReminderOnce() {
        val activity = launch()
        assertEquals(View.GONE, activity.visibility(R.id.vProgressContainer))
        assertEquals(View.VISIBLE, activity.visibility(R.id.container))
        assertTrue(activity.screen() is SplashFragment)
        // A second launch in the same process must keep the existing reminder work rather than
        // enqueue another.
        launch()
        assertEquals(1, works(NotificationWorker::class.java).size)
    }

    @Test
    fun homeEntriesOpenTheirScreensAndBackReturns() {
        val activity = launch()
        for ((entry, screen) in listOf(R.id.vGranny to ChatFragment::class.java, R.id.vCalls to CallsFragment::class.java)) {
            click(activity.findViewById(entry))
            assertTrue(screen.isInstance(activity.screen()))
            click(activity.findViewById(R.id.vBack))
            assertTrue(activity.screen() is SplashFragment)
        }
    }
}
