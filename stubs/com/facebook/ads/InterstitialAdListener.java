// Stand-in for the ad service's interstitial listener that VideoPlayActivity implements: the
// load's outcome and the events of a shown ad.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
