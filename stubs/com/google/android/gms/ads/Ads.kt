/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: only the members the
 * app calls, and it serves no ad. Every load ends in "no fill", so the app goes on through its own
 * failure path.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

/** A banner that stays empty. */
class AdView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    /** Tells the listener on the main thread, as the SDK does, that no ad came (error 3, no fill). */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(3) }
    }

    fun show() {}
}
