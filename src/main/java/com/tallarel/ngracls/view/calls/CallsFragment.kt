/*
 * Shows the calls screen. Once the layout is inflated, it sets the toolbar title and the back
 * arrow. It then wires one entry that opens IncomingCallActivity at once, and another that swaps
 * in ScheduleCallFragment through mainActivity.
 */
package com.tallarel.ngracls.view.calls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tallarel.ngracls.R
import com.tallarel.ngracls.mainActivity

class CallsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_calls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initToolbar and the listeners below look up views through requireView(), so they must
        // run from onViewCreated or later, once the fragment's view is attached.
        initToolbar()

        requireView().findViewById<LinearLayout>(R.id.vCallNow).setOnClickListener {
            IncomingCallActivity.start(requireContext())
        }

        requireView().findViewById<LinearLayout>(R.id.vScheduleCall).setOnClickListener {
            mainActivity.changeFragment(ScheduleCallFragment())
        }
    }

    private fun initToolbar() {
        val vToolbarTitle = requireView().findViewById<TextView>(R.id.vToolbarTitle)
        vToolbarTitle.text = getString(R.string.calls)

        val vBack = requireView().findViewById<ImageView>(R.id.vBack)
        vBack.setOnClickListener {
            mainActivity.onBackPressed()
        }
    }
}
