package com.priberio.fakesms

import android.widget.FrameLayout

/**
 * Stand-in for the ad service wrapper, which is not rebuilt here: it shows no ads, so the banner
 * frame stays empty and no interstitial opens.
 */
class Admod {
    fun loadBanner(frameLayout: FrameLayout) {
    }

    fun loadInterstitialAds() {
    }
}
