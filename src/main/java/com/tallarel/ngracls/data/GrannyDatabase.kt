/*
 * Room database holding the messages table, with MessageType columns converted by GrannyConverters
 * and message access through MessageDao.
 */
package com.tallarel.ngracls.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [MessageEntity::class], version = 1, exportSchema = false)
@TypeConverters(GrannyConverters::class)
abstract class GrannyDatabase : RoomDatabase() {
    companion object {
        fun newInstance(context: Context): GrannyDatabase {
            // Each call builds a separate database object backed by the same named file, at schema
            // version 1 with no migrations.
            return Room.databaseBuilder(
                context,
                GrannyDatabase::class.java,
                "grndv"
            ).build()
        }
    }

    abstract fun getMessagesDao(): MessageDao
}
