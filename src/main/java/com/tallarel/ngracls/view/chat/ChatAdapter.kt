/*
 * Shows a chat in a RecyclerView from a mixed list of items. Each Message uses the user's bubble
 * layout, and every other item uses the granny layout with a fixed avatar. getItemViewType chooses
 * the holder type, and onBindViewHolder casts each item to match that holder.
 */
package com.tallarel.ngracls.view.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallarel.ngracls.R
import de.hdodenhof.circleimageview.CircleImageView

class ChatAdapter(items: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Any> = items
        set(value) {
            field = value
            // Assigning a new list redraws every row, since no finer-grained change is reported.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))
        1 -> GrannyMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_granny_message, parent, false))
        else -> error("Not found viewholder")
    }

    override fun getItemCount(): Int = items.size

    // 0 for the user's own messages, 1 for everything else
    override fun getItemViewType(position: Int): Int = if (items[position] is Message) 0 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // An item that is neither a Message nor a GrannyMessage gets view type 1 and fails the
        // GrannyMessage cast here with ClassCastException.
        when (holder) {
            is MessageViewHolder -> holder.bind(item as Message)
            is GrannyMessageViewHolder -> holder.bind(item as GrannyMessage)
        }
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val vMessage: TextView = view.findViewById(R.id.vMyMessage)

        fun bind(message: Message) {
            vMessage.text = message.text
        }
    }

    class GrannyMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val vAvatar: CircleImageView = view.findViewById(R.id.vAvatar)
        private val vMessage: TextView = view.findViewById(R.id.vMessage)

        fun bind(grannyMessage: GrannyMessage) {
            vAvatar.setImageResource(R.drawable.icon)
            vMessage.text = grannyMessage.text
        }
    }
}
