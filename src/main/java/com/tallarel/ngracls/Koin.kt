/*
 * Declares the app's singletons; Koin fills each get() from other definitions here or the Android
 * context registered in App.
 */
package com.tallarel.ngracls

import com.tallarel.ngracls.data.GrannyDatabase
import com.tallarel.ngracls.data.GrannyPrefs
import com.tallarel.ngracls.data.Initializator
import com.tallarel.ngracls.data.MessageAnalysis
import org.koin.dsl.module

val main = module {
    single { GrannyDatabase.newInstance(get()) }
    single { GrannyPrefs(get()) }
    single { Initializator(get(), get()) }
    single { MessageAnalysis(get(), get()) }
}
