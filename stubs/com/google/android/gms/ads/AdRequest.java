// Stand-in for the ad service's request: it carries nothing, since no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code that a load reports: there is no network to reach the ad service. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
