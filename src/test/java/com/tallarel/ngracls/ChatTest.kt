/*
 * Exercises the granny chat against the database and MessageAnalysis that Koin provides. rows
 * reads the ChatAdapter's current list, send types into the field and presses send, and stored
 * reads every saved message. The tests check that the chat opens with the name question and shows
 * the user's message. The typing indicator must stay up until the reply arrives, and blank input
 * must be refused. analysis must reply only when the newest message is the user's, choosing the
 * reply from the granny message before it. Leaving the chat while a list update is held back must
 * raise no exception.
 */
package com.tallarel.ngracls

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tallarel.ngracls.data.GrannyDatabase
import com.tallarel.ngracls.data.MessageAnalysis
import com.tallarel.ngracls.data.MessageEntity
import com.tallarel.ngracls.view.MainActivity
import com.tallarel.ngracls.view.chat.ChatAdapter
import com.tallarel.ngracls.view.chat.GrannyMessage
import com.tallarel.ngracls.view.chat.Message
import com.tallarel.ngracls.view.chat.MessageType
import com.tallarel.ngracls.view.chat.MessageType.*
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.get
import org.robolectric.shadows.ShadowToast

class ChatTest : AppTest() {
    /**
     * Runs the synchronous DAO query on an IO thread and blocks the test until it returns.
     */
    private fun stored() = runBlocking(Dispatchers.IO) { get<GrannyDatabase>().getMessagesDao().getAllMessagesSync() }

    private fun openChat(): MainActivity = launch().also { click(it.findViewById(R.id.vGranny)) }

    private fun MainActivity.rows() = (findViewById<RecyclerView>(R.id.vMessages).adapter as ChatAdapter).items

    private fun MainActivity.send(text: String) {
        findViewById<EditText>(R.id.vTypedMessage).setText(text)
        click(findViewById(R.id.vSend))
    }

    @Test
    fun grannyAsksTheNameAndAnswersWithIt() {
        val chat = openChat()
        waitUntil { chat.rows().isNotEmpty() }
        // On a fresh database the only row is the opening question, with id 1.
        assertEquals(listOf(GrannyMessage(1, app.getString(R.string.tell_me_tour_name), GRANNY_WHAT_YOUR_NAME)), chat.rows())
        chat.send("Alice")
        assertEquals("", chat.findViewById<EditText>(R.id.vTypedMessage).text.toString())
        val typing = chat.findViewById<View>(R.id.vTypingMessage)
        assertEquals(View.VISIBLE, typing.visibility)
        waitUntil { chat.rows().size == 2 }
        assertEquals(Message(2, "Alice"), chat.rows()[1])
        waitUntil { chat.rows().size == 3 }
        assertEquals(app.getString(R.string.response1, "Alice"), (chat.rows()[2] as GrannyMessage).text)
        assertEquals(View.GONE, typing.visibility)
    }

    @Test
    fun blankMessageIsRefused() {
        val chat = openChat()
        chat.send("  ")
        assertEquals(app.getString(R.string.error_empty_message), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, chat.visibility(R.id.vTypingMessage))
        Thread.sleep(300)
        // The count stays at 1, the opening question, because the blank text was never saved. The
        // sleep gives any background insert time to show up before counting.
        assertEquals(1, stored().size)
    }

    @Test
    fun repliesFollowTheChainOnlyAfterTheUser() {
        val analysis = get<MessageAnalysis>()
        val granny = { type: MessageType -> MessageEntity.createGrannyMessage("?", type) }
        // One chain is built per granny type, and USER is left out because it is not a granny
        // message.
        val asked = MessageType.values().toList() - USER
        // The reply follows the newest granny message, not an older one.
        asked.forEach { analysis.analysis(listOf(granny(GRANNY_RANDOM), granny(it), MessageEntity.createMessage("Bob"))) }
        // Here the newest message is the granny's, so no reply may come. The 300 ms sleep below
        // lets a stray extra reply appear before the exact list is compared.
        analysis.analysis(listOf(MessageEntity.createMessage("Bob"), granny(GRANNY_RESPONSE_1)))
        waitUntil { stored().size >= asked.size }
        Thread.sleep(300)
        val replies = stored()
        assertEquals(
            listOf(GRANNY_RESPONSE_1, GRANNY_RESPONSE_2, GRANNY_RESPONSE_3, GRANNY_RESPONSE_4, GRANNY_RESPONSE_5,
                GRANNY_RESPONSE_6, GRANNY_RANDOM, GRANNY_RANDOM),
            replies.map { it.messageType }.sortedBy { it!!.ordinal })
        val texts = replies.associate { it.messageType to it.text }
        // RESPONSE_1 takes the user's text as a format argument, while RESPONSE_6 takes none.
        assertEquals(app.getString(R.string.response1, "Bob"), texts[GRANNY_RESPONSE_1])
        assertEquals(app.getString(R.string.response6), texts[GRANNY_RESPONSE_6])
        // A random reply is either of the granny's messages.
        repeat(50) { analysis.analysis(listOf(granny(GRANNY_RANDOM), MessageEntity.createMessage("Bob"))) }
        waitUntil { stored().size == replies.size + 50 }
        assertEquals(listOf(R.string.granny_message_1, R.string.granny_message_2).map(app::getString).toSet(),
            stored().filter { it.messageType == GRANNY_RANDOM }.map { it.text }.toSet())
    }

    @Test
    fun leavingWhileANewMessageIsShownDoesNotCrash() {
        val chat = openChat()
        waitUntil { chat.rows().isNotEmpty() }
        val crashes = mutableListOf<Throwable>()
        // Exceptions thrown on this thread while the looper runs are collected instead of failing
        // the test at once. The handler is removed again before the assertion.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        // Holding the background threads keeps the new list off the screen until the chat is left.
        val held = CountDownLatch(1)
        // Each of the 64 coroutines blocks a Dispatchers.Default thread on the latch until
        // countDown.
        repeat(64) { GlobalScope.launch { held.await() } }
        runBlocking(Dispatchers.IO) { get<GrannyDatabase>().getMessagesDao().insert(MessageEntity.createGrannyMessage("?", GRANNY_RANDOM)) }
        repeat(10) { Thread.sleep(50); idle() }
        // Pops the chat off the back stack at once, so its view is gone before the held work is
        // released.
        chat.supportFragmentManager.popBackStackImmediate()
        held.countDown()
        Thread.sleep(300)
        idle()
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
