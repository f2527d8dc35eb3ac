/*
 * Holds the id, text and MessageType of an entry from toGrannyMessage.
 */
package com.tallarel.ngracls.view.chat

data class GrannyMessage(val id: Long, val text: String, val type: MessageType)
