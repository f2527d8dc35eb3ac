/*
 * Room row for one chat message. Factories stamp the current time and mark the sender, and
 * extension mappers turn a row into the view's GrannyMessage or Message types.
 */
package com.tallarel.ngracls.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tallarel.ngracls.view.chat.GrannyMessage
import com.tallarel.ngracls.view.chat.Message
import com.tallarel.ngracls.view.chat.MessageType
import java.util.Date

@Entity(
    tableName = "messages"
)
data class MessageEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    @ColumnInfo(name = "date")
    val date: Long,
    @ColumnInfo(name = "text")
    val text: String,
    @ColumnInfo(name = "isGranny")
    val isGranny: Boolean,
    @ColumnInfo(name = "type")
    val messageType: MessageType? = null
) {
    companion object {
        fun createMessage(text: String) = MessageEntity(
            0,
            Date().time,
            text,
            false,
            MessageType.USER
        )

        fun createGrannyMessage(
            text: String,
            type: MessageType = MessageType.GRANNY_RANDOM
        ) = MessageEntity(
            0,
            Date().time,
            text,
            true,
            type
        )
    }
}

/**
 * Throws IllegalStateException when messageType is null, so only rows with a stored type can be
 * mapped here.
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
