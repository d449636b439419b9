// Stand-in for the ad service's interstitial listener that VideoPlayActivity implements:
// a(ad) loaded, a(ad, error) failed, and the other events of a shown ad.
package com.facebook.ads;

public interface k_2 {

    void a(a_2 ad);

    void a(a_2 ad, c_2 error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
