/*
 * Nine message types, carried by GrannyMessage: eight GRANNY_-prefixed values plus USER.
 */
package com.tallarel.ngracls.view.chat

enum class MessageType {
    GRANNY_WHAT_YOUR_NAME,
    GRANNY_RESPONSE_1,
    GRANNY_RESPONSE_2,
    GRANNY_RESPONSE_3,
    GRANNY_RESPONSE_4,
    GRANNY_RESPONSE_5,
    GRANNY_RESPONSE_6,
    GRANNY_RANDOM,
    USER
}
