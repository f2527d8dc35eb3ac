/*
 * Holds the id and text of entries whose isGranny flag is false.
 */
package com.tallarel.ngracls.view.chat

data class Message(val id: Long, val text: String)
