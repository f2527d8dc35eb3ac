/*
 * Gives Room access to the messages table, ordered oldest first by date, either as observable
 * LiveData or as a blocking list for background code.
 */
package com.tallarel.ngracls.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface MessageDao {
    @Query("SELECT * FROM messages ORDER BY date")
    fun observeMessages(): LiveData<List<MessageEntity>>

    @Query("SELECT * FROM messages ORDER BY date")
    fun getAllMessagesSync(): List<MessageEntity>

    @Insert
    fun insert(messageEntity: MessageEntity)
}
