// Stand-in for the ad SDK's ad listener; no ad events ever arrive.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only onAdLoaded is declared; the SDK's AdListener also has onAdFailedToLoad and other
     * callbacks.
     */
    public void onAdLoaded() {
    }
}
