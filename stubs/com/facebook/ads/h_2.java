// Stand-in for the ad service's interstitial: it never has an ad. a() (load) reports a failure
// through the listener set with a(k_2), b() (loaded?) answers false and c() (show) shows nothing.
package com.facebook.ads;

import android.content.Context;

public class h_2 implements a_2 {

    private k_2 listener;

    public h_2(Context context, String placementId) {
    }

    public void a(k_2 listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, new c_2(1000, "Network Error"));
        }
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }
}
