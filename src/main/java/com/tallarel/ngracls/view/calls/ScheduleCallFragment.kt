/*
 * Lets the user plan one delayed call. The spinner position is mapped to a delay, CallWorker
 * schedules the work, and GrannyPrefs keeps the work's UUID and due time. loadPlannedCall redraws
 * the status from those prefs after each change. Both scheduling and clearing call
 * CallWorker.cancelWorks before they write the prefs.
 */
package com.tallarel.ngracls.view.calls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tallarel.ngracls.R
import com.tallarel.ngracls.data.CallWorker
import com.tallarel.ngracls.data.GrannyPrefs
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class ScheduleCallFragment : Fragment() {
    private val prefs: GrannyPrefs by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_schedule_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.vToolbarTitle).text = getString(R.string.schedule_a_call)
        requireView().findViewById<ImageView>(R.id.vBack).setOnClickListener { activity?.onBackPressed() }
        initSpinner()
        loadPlannedCall()

        requireView().findViewById<TextView>(R.id.vScheduleCall).setOnClickListener {
            CallWorker.cancelWorks(requireContext())
            val idx = requireView().findViewById<Spinner>(R.id.vPlanSpinner).selectedItemPosition
            val delay = getDelayByPosition(idx)
            // callDate is the current wall-clock millis plus the same delay that is passed to
            // schedule, and it is only used for display. For example, position 1 gives 300000 ms,
            // so a tap at 12:00 stores 12:05.
            val callDate = Date().time + delay
            val uuid = CallWorker.schedule(requireContext(), delay)
            prefs.saveCallUuid(uuid.toString())
            prefs.saveCallDate(callDate)
            loadPlannedCall()
        }

        requireView().findViewById<TextView>(R.id.vClear).setOnClickListener {
            CallWorker.cancelWorks(requireContext())
            prefs.saveCallDate(0L)
            // The null UUID is what makes loadPlannedCall hide the status and the clear button, so
            // the zeroed date is never formatted.
            prefs.saveCallUuid(null)
            loadPlannedCall()
        }
    }

    private fun initSpinner() {
        val adapter = ArrayAdapter(requireContext(), R.layout.item_spinner, requireContext().resources.getStringArray(R.array.call_scheduling))
        requireView().findViewById<Spinner>(R.id.vPlanSpinner).adapter = adapter
    }

    /**
     * Visibility depends only on whether a UUID is stored. With a UUID, the clear button and a
     * status line showing the stored date as HH:mm, dd.MM.yyyy are shown. Without one, both are
     * hidden and the old status text stays unchanged.
     */
    private fun loadPlannedCall() {
        val uuid = prefs.getCallUuid()

        requireView().findViewById<TextView>(R.id.vClear).visibility = if (uuid != null) View.VISIBLE else View.GONE

        if (uuid != null) {
            val formattedDate = SimpleDateFormat("HH:mm, dd.MM.yyyy").format(prefs.getCallDate())
            requireView().findViewById<TextView>(R.id.vHaveACall).text = "(${getString(R.string.you_have_a_call_at)} $formattedDate)"
        }

        requireView().findViewById<TextView>(R.id.vHaveACall).visibility = if (uuid != null) View.VISIBLE else View.GONE
    }

    // Positions follow the entries of R.array.call_scheduling
    private fun getDelayByPosition(position: Int): Long {
        // Converts a spinner index into milliseconds, from 1 minute (60000) up to 24 hours
        // (86400000). Any index outside 0..11 throws IllegalStateException through error.
        return when (position) {
            0 -> TimeUnit.MINUTES.toMillis(1)
            1 -> TimeUnit.MINUTES.toMillis(5)
            2 -> TimeUnit.MINUTES.toMillis(10)
            3 -> TimeUnit.MINUTES.toMillis(15)
            4 -> TimeUnit.MINUTES.toMillis(30)
            5 -> TimeUnit.HOURS.toMillis(1)
            6 -> TimeUnit.HOURS.toMillis(2)
            7 -> TimeUnit.HOURS.toMillis(4)
            8 -> TimeUnit.HOURS.toMillis(8)
            9 -> TimeUnit.HOURS.toMillis(12)
            10 -> TimeUnit.HOURS.toMillis(16)
            11 -> TimeUnit.HOURS.toMillis(24)
            else -> error("!")
        }
    }
}
