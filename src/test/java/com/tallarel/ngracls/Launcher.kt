package com.tallarel.ngracls

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * The app's start for README's start command (not part of the test run): launches MainActivity as Android does,
 * lets the main looper run and prints the texts that the screen shows.
 */
class Launcher : AppTest() {
    @Test
    fun start() = texts(launch().window.decorView).forEach(::println)

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
