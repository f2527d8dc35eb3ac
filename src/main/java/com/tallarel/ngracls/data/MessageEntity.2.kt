package com.tallarel.ngracls.data

import com.tallarel.ngracls.view.chat.GrannyMessage
import com.tallarel.ngracls.view.chat.Message

/**
 * Throws IllegalStateException when messageType is null, so only typed entities convert.
 */
fun MessageEntity.toGrannyMessage() = GrannyMessage(
    id = id,
    text = this.text,
    type = this.messageType ?: error("Message type is null!")
)

fun MessageEntity.toMessage() = Message(
    id = id,
    text = this.text
)
