/*
 * Replies on behalf of the granny: when the newest message is the user's, it picks a reply from
 * the type of the latest granny message and inserts it after a two-second pause.
 * GRANNY_WHAT_YOUR_NAME through GRANNY_RESPONSE_5 form a fixed script in which each type produces
 * the next step. Any other type falls back to a random filler message.
 */
package com.tallarel.ngracls.data

import android.content.Context
import com.tallarel.ngracls.R
import com.tallarel.ngracls.view.chat.MessageType
import kotlin.random.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MessageAnalysis(
    private val context: Context,
    private val database: GrannyDatabase
) {

    fun analysis(messages: List<MessageEntity>) {
        GlobalScope.launch {
            // An empty list returns without doing anything.
            val lastMessage = messages.lastOrNull() ?: return@launch
            // A list that ends with a granny message gets no reply.
            if (lastMessage.messageType == MessageType.USER) {
                // Pass last granny message instead of last message
                val messageEntity = messages.lastOrNull { it.isGranny } ?: return@launch
                val grannyMessage =
                    generateGrannyMessage(messageEntity, lastMessage)
                delay(2000)
                database.getMessagesDao().insert(grannyMessage)
            }
        }
    }

    private fun generateGrannyMessage(
        lastGrannyMessage: MessageEntity,
        lastUserMessage: MessageEntity
    ): MessageEntity {
        when (lastGrannyMessage.messageType) {
            MessageType.GRANNY_WHAT_YOUR_NAME -> {
                // Only this step uses the user's text, formatting it into the reply to the name
                // question.
                val text = context.getString(R.string.response1, lastUserMessage.text)
                return MessageEntity.createGrannyMessage(text, MessageType.GRANNY_RESPONSE_1)
            }
            MessageType.GRANNY_RESPONSE_1 -> {
                val text = context.getString(R.string.response2)
                return MessageEntity.createGrannyMessage(text, MessageType.GRANNY_RESPONSE_2)
            }
            MessageType.GRANNY_RESPONSE_2 -> {
                val text = context.getString(R.string.response3)
                return MessageEntity.createGrannyMessage(text, MessageType.GRANNY_RESPONSE_3)
            }
            MessageType.GRANNY_RESPONSE_3 -> {
                val text = context.getString(R.string.response4)
                return MessageEntity.createGrannyMessage(text, MessageType.GRANNY_RESPONSE_4)
            }
            MessageType.GRANNY_RESPONSE_4 -> {
                val text = context.getString(R.string.response5)
                return MessageEntity.createGrannyMessage(text, MessageType.GRANNY_RESPONSE_5)
            }
            MessageType.GRANNY_RESPONSE_5 -> {
                val text = context.getString(R.string.response6)
                return MessageEntity.createGrannyMessage(text, MessageType.GRANNY_RESPONSE_6)
            }
            else -> {}
        }
        // Reached for any type not matched above, such as GRANNY_RESPONSE_6, GRANNY_RANDOM or a
        // null type, so once the script ends every reply is a filler tagged GRANNY_RANDOM.
        return MessageEntity.createGrannyMessage(getRandomMessage())
    }

    private fun getRandomMessage(): String {
        // nextInt(0, 4) yields 0 to 3, so granny_message_1 is chosen three times in four and
        // granny_message_2 once in four.
        val value = Random.nextInt(0, 4)
        return if (value != 0)
            context.getString(R.string.granny_message_1)
        else
            context.getString(R.string.granny_message_2)
    }
}
