/*
 * Drives the incoming-call screen from start to end, opening it from the calls screen's call-now
 * button or directly through ring. It records every MediaPlayer the screen creates. The ringtone
 * must play only when one is set and the ring volume is above zero, and it must stop on answer or
 * destroy. Answering starts a timer that ticks once a second, and hanging up, declining or
 * replying must end the call and finish the activity. setRingtone has to run before ring, because
 * the activity reads the ringtone and volume while it is set up.
 */
package com.tallarel.ngracls

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.tallarel.ngracls.view.calls.IncomingCallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class CallsTest : AppTest() {
    private val players = mutableListOf<MediaPlayer>()

    private fun ring(intent: Intent? = null) = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).also {
        // The create listener is registered before setup so that the player built during setup
        // lands in players. The list grows with every call in a test, which is why later checks
        // read last().
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        it.setup()
    }

    /** What a device has: a default ringtone whose media plays, and a ring volume. */
    private fun setRingtone(volume: Int) {
        val uri = Uri.parse("content://media/internal/audio/media/7")
        Settings.System.putString(app.contentResolver, Settings.System.RINGTONE, uri.toString())
        // Registers the ringtone URI with the shadow player so that setting it as a data source
        // succeeds and playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo())
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, volume, 0)
    }

    @Test
    fun callNowRingsAndAnswerCountsUntilHangUp() {
        setRingtone(5)
        val home = launch()
        click(home.findViewById(R.id.vCalls))
        click(home.findViewById(R.id.vCallNow))
        val started = shadowOf(home).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, started.component?.className)
        val call = ring(started).get()
        assertTrue(players.single().isPlaying)
        click(call.findViewById(R.id.vUp))
        assertFalse(players.single().isPlaying)
        assertEquals(View.GONE, call.visibility(R.id.vUp, R.id.vDown, R.id.vReplyWithMessage))
        assertEquals(View.VISIBLE, call.visibility(R.id.vDownCenter, R.id.vCallContainer, R.id.vTimer))
        assertEquals(app.getString(R.string.active_call), call.text(R.id.vCallActivity))
        // Waiting for 00:00:01 and then 00:00:02 shows that the timer follows real time while the
        // main looper runs. The last check, after finishing, shows that it stopped at two seconds.
        waitUntil { call.text(R.id.vTimer) == "00:00:01" }
        waitUntil { call.text(R.id.vTimer) == "00:00:02" }
        click(call.findViewById(R.id.vDownCenter))
        assertEquals(app.getString(R.string.call_finished), call.text(R.id.vCallActivity))
        waitUntil { call.isFinishing }
        assertEquals("00:00:02", call.text(R.id.vTimer))
    }

    @Test
    fun declineAndReplyEndTheCall() {
        setRingtone(5)
        for (button in listOf(R.id.vDown, R.id.vReplyWithMessage)) {
            val call = ring().get()
            click(call.findViewById(button))
            assertFalse(players.last().isPlaying)
            assertEquals(View.VISIBLE, call.visibility(R.id.vCallContainer))
            assertEquals(app.getString(R.string.call_finished), call.text(R.id.vCallActivity))
            waitUntil { call.isFinishing }
        }
    }

    @Test
    fun ringtonePlaysOnlyWhenSetAndAudible() {
        // The first ring has no ringtone setting at all, and the second has a ring volume of zero.
        // Neither may leave a player playing.
        ring().destroy()
        setRingtone(0)
        ring().destroy()
        assertFalse(players.any { it.isPlaying })
        setRingtone(5)
        val call = ring()
        assertTrue(players.last().isPlaying && players.last().isLooping)
        call.destroy()
        assertFalse(players.last().isPlaying)
    }
}
