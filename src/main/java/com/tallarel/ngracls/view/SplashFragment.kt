/*
 * Shows the home screen inflated from fragment_splash and turns its two text entries into
 * navigation. Each click hands a newly built ChatFragment or CallsFragment to
 * mainActivity.changeFragment.
 */
package com.tallarel.ngracls.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tallarel.ngracls.R
import com.tallarel.ngracls.mainActivity
import com.tallarel.ngracls.view.calls.CallsFragment
import com.tallarel.ngracls.view.chat.ChatFragment

/**
 * The home screen: opens the granny's chat or the calls screen.
 */
class SplashFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    /**
     * Listeners are set here rather than in onCreateView because requireView() only returns a view
     * after onCreateView has returned it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.vGranny).setOnClickListener {
            mainActivity.changeFragment(ChatFragment())
        }

        requireView().findViewById<TextView>(R.id.vCalls).setOnClickListener {
            mainActivity.changeFragment(CallsFragment())
        }
    }
}
