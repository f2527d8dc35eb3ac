/*
 * Lets Room store MessageType as its enum constant name in a text column and turn that name back
 * into the constant.
 */
package com.tallarel.ngracls.data

import androidx.room.TypeConverter
import com.tallarel.ngracls.view.chat.MessageType

class GrannyConverters {

    @TypeConverter
    fun stringToGrannyType(string: String): MessageType{
        return MessageType.valueOf(string)
    }

    @TypeConverter
    fun grannyTypeToString(type: MessageType): String{
        return type.name
    }
}
