// Stand-in for the ad SDK's listener that MobileAds calls back when its start-up is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
