/*
 * Seeds an empty chat with the granny's opening question asking for the user's name, tagged
 * GRANNY_WHAT_YOUR_NAME so MessageAnalysis can pick the next scripted reply.
 */
package com.tallarel.ngracls.data

import android.content.Context
import com.tallarel.ngracls.R
import com.tallarel.ngracls.view.chat.MessageType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Initializator(
    private val context: Context,
    private val database: GrannyDatabase
) {

    fun init() {
        GlobalScope.launch {
            // Only seeds when no messages exist, so repeated init calls leave an existing chat
            // unchanged.
            if (database.getMessagesDao().getAllMessagesSync().isEmpty()) {
                val response = context.getString(R.string.tell_me_tour_name)
                val messageEntity = MessageEntity.createGrannyMessage(
                    response,
                    MessageType.GRANNY_WHAT_YOUR_NAME
                )
                database.getMessagesDao().insert(messageEntity)
            }
        }
    }
}
