/*
 * Sets up app-wide services at process start: the Koin container with the main module, then Yandex
 * Metrica analytics keyed by a string resource.
 */
package com.tallarel.ngracls

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin must start here, before any component asks it for dependencies.
        startKoin {
            androidContext(this@App)
            modules(
                listOf(main)
            )
        }

        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_id)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
