/*
 * Shows a chat screen backed by the messages table of the injected GrannyDatabase. onViewCreated
 * sets up the toolbar, the list, the send button and then the database observer, so the adapter
 * and layout manager exist before any update arrives. Sending clears the input, shows the typing
 * indicator and inserts a new entity off the main thread. Each database emission is sorted by
 * date, mapped to view models in a background coroutine, then handed to the adapter on the main
 * thread. The indicator is hidden when the newest entry has isGranny set.
 */
package com.tallarel.ngracls.view.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallarel.ngracls.R
import com.tallarel.ngracls.data.GrannyDatabase
import com.tallarel.ngracls.data.MessageAnalysis
import com.tallarel.ngracls.data.MessageEntity
import com.tallarel.ngracls.data.toGrannyMessage
import com.tallarel.ngracls.data.toMessage
import com.tallarel.ngracls.mainActivity
import com.tallarel.ngracls.view.calls.IncomingCallActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ChatFragment : Fragment() {

    /**
     * Both dependencies come from Koin's lazy inject(), so they are resolved on first use rather
     * than at construction.
     */
    private val database: GrannyDatabase by inject()
    private val messageAnalysis: MessageAnalysis by inject()

    /**
     * Bound in onCreateView, so it is ready before any send click can reach sendMessage.
     */
    private lateinit var vTypedMessage: EditText
    /**
     * Assigned in initAdapter; the observer callback writes to it and lm, so initAdapter must run
     * before observeMessages.
     */
    private lateinit var adapter: ChatAdapter
    private lateinit var lm: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        vTypedMessage = view.findViewById(R.id.vTypedMessage)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        initAdapter()
        bindListeners()
        observeMessages()
    }

    private fun initToolbar() {
        val vCall = requireView().findViewById<ImageView>(R.id.vCall)
        vCall.visibility = View.VISIBLE
        val vBackToolbar = requireView().findViewById<View>(R.id.vBack)
        vBackToolbar.setOnClickListener {
            mainActivity.onBackPressed()
        }

        val vToolbarTitle = requireView().findViewById<TextView>(R.id.vToolbarTitle)
        vToolbarTitle.text = getString(R.string.granny)

        vCall.setOnClickListener {
            IncomingCallActivity.start(requireContext())
        }
    }

    private fun initAdapter() {
        adapter = ChatAdapter(emptyList())
        lm = LinearLayoutManager(requireContext())
        val vMessages = requireView().findViewById<RecyclerView>(R.id.vMessages)
        vMessages.layoutManager = lm
        vMessages.adapter = adapter
    }

    private fun bindListeners() {
        val vSend = requireView().findViewById<View>(R.id.vSend)
        vSend.setOnClickListener {
            sendMessage()
        }
    }

    private fun observeMessages() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; each emission
        // carries the whole message list.
        database.getMessagesDao().observeMessages().observe(viewLifecycleOwner) {
            messageAnalysis.analysis(it)
            GlobalScope.launch {
                val result: List<MessageEntity> = it.sortedBy { it.date }
                // An empty list gives false, which leaves the typing indicator unchanged.
                val isGranny = result.lastOrNull()?.isGranny ?: false
                val r = result.map {
                    if (it.isGranny) it.toGrannyMessage()
                    else it.toMessage()
                }
                launch(Dispatchers.Main) {
                    // The typing indicator is hidden once the granny has answered
                    if (isGranny) {
                        // The view can be gone by the time this main-thread block runs, so the
                        // lookup and assignment are null-checked.
                        val vTypingMessage = view?.findViewById<View>(R.id.vTypingMessage)
                        vTypingMessage?.visibility = View.GONE
                    }
                    adapter.items = r
                    // Jumps to the newest message; with 5 messages this is position 4.
                    lm.scrollToPosition(it.size - 1)
                }
            }
        }
    }

    private fun sendMessage() {
        val text = vTypedMessage.text?.toString()
        // Empty or whitespace-only input shows a toast and returns without clearing the field or
        // touching the database.
        if (text.isNullOrBlank()) return Toast.makeText(requireContext(), getString(R.string.error_empty_message), Toast.LENGTH_LONG).show()
        vTypedMessage.setText("")
        val vTypingMessage = requireView().findViewById<View>(R.id.vTypingMessage)
        vTypingMessage.visibility = View.VISIBLE
        GlobalScope.launch {
            // The insert runs off the main thread; the resulting list change comes back through
            // observeMessages.
            val m = MessageEntity.createMessage(text)
            database.getMessagesDao().insert(m)
        }
    }
}
