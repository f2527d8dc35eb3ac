/*
 * Tests planning a call. openSchedule goes from home to the calls screen and on to the plan
 * screen. Position 0 must ring IncomingCallActivity in a new task one minute later and then clear
 * the stored id. A plan must show again after leaving and returning until Clear cancels it.
 * Scheduling twice must leave one pending CallWorker, whose id GrannyPrefs holds, next to the
 * single reminder.
 */
package com.tallarel.ngracls

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import androidx.work.WorkInfo.State.CANCELLED
import androidx.work.WorkInfo.State.ENQUEUED
import com.tallarel.ngracls.data.CallWorker
import com.tallarel.ngracls.data.GrannyPrefs
import com.tallarel.ngracls.data.NotificationWorker
import com.tallarel.ngracls.view.MainActivity
import com.tallarel.ngracls.view.calls.IncomingCallActivity
import java.text.SimpleDateFormat
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(instrumentedPackages = ["androidx.work"])
class ScheduleTest : AppTest() {
    private fun openSchedule() = launch().also {
        click(it.findViewById(R.id.vCalls))
        click(it.findViewById(R.id.vScheduleCall))
    }

    private fun MainActivity.schedule(position: Int) {
        findViewById<Spinner>(R.id.vPlanSpinner).setSelection(position)
        // vScheduleCall is the button id on both the calls screen and the plan screen: on the plan
        // screen this click confirms the chosen entry.
        click(findViewById(R.id.vScheduleCall))
    }

    @Test
    fun scheduledCallRingsWhenItsTimeComes() {
        val screen = openSchedule()
        assertEquals(12, screen.findViewById<Spinner>(R.id.vPlanSpinner).count)
        screen.schedule(0)
        // Position 0 means one minute ahead. For a clock at 14:05 the label reads 14:06, and it is
        // built in the same pattern the screen shows.
        val at = SimpleDateFormat("HH:mm, dd.MM.yyyy").format(System.currentTimeMillis() + 60_000)
        assertEquals("(${app.getString(R.string.you_have_a_call_at)} $at)", screen.text(R.id.vHaveACall))
        assertEquals(View.VISIBLE, screen.visibility(R.id.vClear))
        // Sixty-one seconds of looper time passes the one-minute delay with a second to spare. The
        // activity is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertNull(get<GrannyPrefs>().getCallUuid())
    }

    @Test
    fun plannedCallShowsAgainUntilCleared() {
        val screen = openSchedule()
        screen.schedule(3)
        click(screen.findViewById(R.id.vBack))
        click(screen.findViewById(R.id.vScheduleCall))
        assertEquals(View.VISIBLE, screen.visibility(R.id.vHaveACall))
        click(screen.findViewById(R.id.vClear))
        assertEquals(View.GONE, screen.visibility(R.id.vHaveACall, R.id.vClear))
        // Clearing cancels the work rather than removing it, so its info remains with state
        // CANCELLED.
        assertEquals(CANCELLED, works(CallWorker::class.java).single().state)
        assertNull(get<GrannyPrefs>().getCallUuid())
    }

    @Test
    fun schedulingAgainLeavesTheNewestCallAndTheReminder() {
        val screen = openSchedule()
        screen.schedule(1)
        screen.schedule(2)
        val pending = works(CallWorker::class.java).filter { it.state == ENQUEUED }
        assertEquals(get<GrannyPrefs>().getCallUuid(), pending.single().id.toString())
        assertEquals(ENQUEUED, works(NotificationWorker::class.java).single().state)
    }
}
