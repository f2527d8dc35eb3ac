package com.tallarel.ngracls

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.tallarel.ngracls.view.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test as a fresh process of the app: Robolectric has already created App; this does the host's part
 * it skips, creating the manifest's start-up provider, which starts WorkManager.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startProvider() {
        // A new process has none of the JVM statics that an earlier test left behind.
        listOf(AppInitializer::class.java to "sInstance", WorkManagerImpl::class.java to "sDefaultInstance",
            WorkManagerImpl::class.java to "sDelegatedInstance").forEach { (type, field) ->
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    @After
    fun stopApp() = stopKoin()

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The one visibility that all these views share. */
    fun Activity.visibility(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }.distinct().single()

    fun click(view: View) = assertTrue(view.performClick()).also { idle() }

    /** Runs the main looper while the app's own threads work, until [done] holds; fails after ten seconds. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            idle()
        }
    }

    fun works(worker: Class<*>): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosByTag(worker.name).get()
}
