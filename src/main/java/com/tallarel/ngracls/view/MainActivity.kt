/*
 * Hosts the app's fragments and shows a banner ad and an interstitial ad, starting the
 * notification chain on first launch. onCreate runs the initializer, shows the splash fragment and
 * loads the ads. The content container stays hidden behind a progress view until the first
 * interstitial load succeeds or fails. isFirstAdShown ensures only that first result shows the
 * interstitial automatically and reveals the content. After that first result, a successful load
 * or a closed ad starts a new load, so an ad can be ready when back is pressed.
 */
package com.tallarel.ngracls.view

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.tallarel.ngracls.R
import com.tallarel.ngracls.data.GrannyPrefs
import com.tallarel.ngracls.data.Initializator
import com.tallarel.ngracls.data.NotificationWorker

import org.koin.android.ext.android.inject

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in loadAd during onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interstitial: InterstitialAd

    /**
     * Set by whichever load callback fires first, so the automatic show and showContent each
     * happen once.
     */
    var isFirstAdShown = false

    private val initializator: Initializator by inject()
    private val prefs: GrannyPrefs by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initializator.init()
        // The splash is kept off the back stack, so pressing back from it does not return to an
        // empty container.
        changeFragment(SplashFragment(), null, false)
        loadAd()
        // Checking the stored flag keeps later launches from enqueuing a second reminder chain
        // alongside the running one.
        if (!prefs.isNotificationPlanned()) {
            NotificationWorker.schedule(this, prefs)
        }

    }

    private fun showContent() {
        val pb = findViewById<LinearLayout>(R.id.vProgressContainer)
        pb.visibility = View.GONE
        val fl = findViewById<FrameLayout>(R.id.container)
        fl.visibility = View.VISIBLE
    }

    /**
     * The tag is used as both the fragment tag and the back-stack entry name, and either may be
     * null.
     */
    fun changeFragment(fragment: Fragment, tag: String? = null, addToStack: Boolean = true) {
        val t = supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, tag)
        if (addToStack) {
            t.addToBackStack(tag)
        }
        t.commit()
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)

        interstitial = InterstitialAd(this)
        interstitial.adUnitId = getString(R.string.interstitial_id)
        interstitial.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (!isFirstAdShown) {
                    isFirstAdShown = true
                    // The next ad is requested right after showing this one, so showInterstitial
                    // has one ready later.
                    interstitial.show()
                    interstitial.loadAd(AdRequest.Builder().build())
                    showContent()
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // No new load is started after a failure, so later showInterstitial calls find
                // nothing loaded and do nothing.
                if (!isFirstAdShown) {
                    isFirstAdShown = true
                    showContent()
                }
            }

            override fun onAdClosed() {
                // Each closed ad triggers a new load, so back presses keep finding a loaded ad.
                interstitial.loadAd(AdRequest.Builder().build())
            }
        }
        interstitial.loadAd(AdRequest.Builder().build())
    }

    fun showInterstitial() {
        if (interstitial.isLoaded) {
            interstitial.show()
        }
    }

    /**
     * The ad is shown and normal back navigation then continues in the same call, so the ad
     * appears while the fragment pops or the activity finishes.
     */
    override fun onBackPressed() {
        showInterstitial()
        super.onBackPressed()

    }

}
