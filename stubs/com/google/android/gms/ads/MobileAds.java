// Stand-in for the ad SDK's start-up entry point: it starts no ad service and only calls the
// listener back with the initialisation status.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs at once on the caller's thread, before initialize returns, whereas the
        // SDK calls it back later, once its adapters have started.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
