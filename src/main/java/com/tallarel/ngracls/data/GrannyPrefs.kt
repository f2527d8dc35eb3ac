package com.tallarel.ngracls.data

import android.content.Context
import android.content.SharedPreferences

class GrannyPrefs(context: Context) {

    companion object {
        private const val key_call_uuid = "key_call_uuid"
        private const val key_call_date = "key_call_date"
        private const val key_not_planned = "key_not_planned"
    }

    private val prefs = context.getSharedPreferences("51235c", Context.MODE_PRIVATE)

    /* Id of the scheduled call work, or null when there is none. */
    fun saveCallUuid(uuid: String?) {
        // commit writes synchronously. Putting null removes the key, so getCallUuid then returns
        // null.
        prefs.edit().putString(key_call_uuid, uuid).commit()
    }

    fun getCallUuid(): String? = prefs.getString(key_call_uuid, null)

    /* Date of the call in milliseconds (defaults to 0L).
     */
    fun saveCallDate(date: Long) {
        prefs.edit().putLong(key_call_date, date).commit()
    }

    /**
     * 0L means no call date has been saved.
     */
    fun getCallDate(): Long = prefs.getLong(key_call_date, 0L)

    /* True once the reminder notification chain has been planned.
     */
    fun saveNotificationPlanned(value: Boolean) {
        // commit blocks the caller until the value is written to disk.
        prefs.edit().putBoolean(key_not_planned, value).commit()
    }

    fun isNotificationPlanned() = prefs.getBoolean(key_not_planned, false)
}
