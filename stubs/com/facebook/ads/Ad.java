// Stand-in for the ad service's ad, as the player's ad listener receives it.
package com.facebook.ads;

public interface Ad {
}
