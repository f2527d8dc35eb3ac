/*
 * Shows an incoming-call screen over the lock screen, loops the device's default ringtone, and
 * lets the user answer, decline or reply with a message. onCreate sets the window flags, inflates
 * the layout, binds the click listeners and then starts the ringtone. Every button stops the
 * shared MediaPlayer mp. Declining, replying or hanging up switches the layout to a finished state
 * and leaves the screen after one second. Answering shows a timer: a java.util.Timer adds to the
 * shared time field once per second and posts each display update to the main thread. onDestroy
 * stops and releases the player and cancels the timer.
 */
package com.tallarel.ngracls.view.calls

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tallarel.ngracls.R
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IncomingCallActivity : AppCompatActivity() {

    /**
     * Stays null until the call is answered, which is why both cancel calls use a safe call.
     */
    private var callTimer: Timer ? = null

    /**
     * Elapsed call time in milliseconds. It is written on the Timer's background thread and read
     * by updateTimer on the main thread.
     */
    private var time = 0L

    private lateinit var mp : MediaPlayer

    companion object{

        /**
         * Starts the screen from the given Context without passing any extras.
         */
        fun start(context : Context){
            val intent = Intent(context, IncomingCallActivity::class.java)
            context.startActivity(intent)
        }
    }

    fun updateTimer(){
        // The three fields are hours, minutes within the hour and seconds within the minute.
        // For example, 3725000 ms gives 01:02:05.
        val hours = TimeUnit.MILLISECONDS.toHours(time)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(time) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60
        val hms = String.format("%02d:%02d:%02d",
                hours, minutes, seconds)

        findViewById<TextView>(R.id.vTimer).text = hms
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the screen show over the keyguard and wake the display. They are added
        // before setContentView.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setContentView(R.layout.activity_incoming_call)
        bindListeners()
        playRingtone()
    }

    private fun playRingtone() {
        try{
            val ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
            mp = MediaPlayer()

            mp.setDataSource(this, ringtoneUri)
            val audio: AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // The player is prepared and started only when the ring stream volume is nonzero, so a
            // silenced device stays quiet. The player still holds its data source, and onDestroy
            // releases it.
            if (audio.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mp.isLooping = true
                mp.prepare()
                mp.start()
            }
        }catch (e : Exception){
            // Any exception from the URI lookup, setDataSource or prepare is only logged, so
            // onCreate still completes.
            e.printStackTrace()
        }

    }

    private fun bindListeners() {

        findViewById<LinearLayout>(R.id.vReplyWithMessage).setOnClickListener {
            mp.stop()

            findViewById<LinearLayout>(R.id.vUp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vReplyWithMessage).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vDown).visibility = View.GONE
            findViewById<TextView>(R.id.vCallActivity).text = getString(R.string.call_finished)
            findViewById<LinearLayout>(R.id.vCallContainer).visibility = View.VISIBLE

            // The one-second delay keeps the finished state visible before the screen closes.
            // onBackPressed is switched to the main thread because it acts on the activity.
            GlobalScope.launch {
                delay(1000)
                launch(Dispatchers.Main) {
                    onBackPressed()
                }
            }
        }

        findViewById<LinearLayout>(R.id.vDown).setOnClickListener {
            mp.stop()

            findViewById<LinearLayout>(R.id.vUp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vReplyWithMessage).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vDown).visibility = View.GONE
            findViewById<TextView>(R.id.vCallActivity).text = getString(R.string.call_finished)
            findViewById<LinearLayout>(R.id.vCallContainer).visibility = View.VISIBLE

            GlobalScope.launch {
                delay(1000)
                launch(Dispatchers.Main) {
                    onBackPressed()
                }
            }
        }

        // vDownCenter is the hang-up control for an answered call, and the vUp listener makes it
        // visible. Besides ending the call, it cancels the running timer.
        findViewById<LinearLayout>(R.id.vDownCenter).setOnClickListener {
            mp.stop()

            findViewById<LinearLayout>(R.id.vDownCenter).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vUp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vReplyWithMessage).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vDown).visibility = View.GONE
            findViewById<TextView>(R.id.vCallActivity).text = getString(R.string.call_finished)
            findViewById<LinearLayout>(R.id.vCallContainer).visibility = View.VISIBLE

            callTimer?.cancel()

            GlobalScope.launch {
                delay(1000)
                launch(Dispatchers.Main) {
                    onBackPressed()
                }
            }
        }

        findViewById<LinearLayout>(R.id.vUp).setOnClickListener {

            mp.stop()

            findViewById<LinearLayout>(R.id.vUp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vReplyWithMessage).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vDown).visibility = View.GONE
            findViewById<LinearLayout>(R.id.vDownCenter).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vCallActivity).text = getString(R.string.active_call)
            findViewById<LinearLayout>(R.id.vCallContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vTimer).visibility = View.VISIBLE
            // vUp hides itself before the timer starts, so a second tap cannot start another
            // Timer.
            startCallTimer()
        }
    }

    private fun startCallTimer() {
        val timer = Timer()
        // The Timer runs with no initial delay and a 1000 ms period. Its first run fires at once,
        // so 00:00:01 appears right after answering. The tasks run on the Timer's own thread,
        // which is why the view update is launched on Dispatchers.Main.
        timer.scheduleAtFixedRate(object : TimerTask(){
            override fun run() {
                time+= 1000L
                GlobalScope.launch (Dispatchers.Main){
                    updateTimer()
                }
            }
        }, 0, 1000)
        callTimer = timer
    }

    override fun onDestroy() {
        // Stops playback only if it is running.
        if(mp.isPlaying){
            mp.stop()
        }
        // Releasing frees the player's resources. Cancelling the timer stops any further ticks
        // from being scheduled.
        mp.release()
        callTimer?.cancel()

        super.onDestroy()
    }
}
