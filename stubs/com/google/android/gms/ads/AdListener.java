// Stand-in for the ad service's listener (an ad service is not rebuilt here): the callbacks that
// FolderActivity overrides. Only onAdFailedToLoad is ever called, since no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
