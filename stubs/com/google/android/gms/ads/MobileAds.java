// Stand-in for the ad SDK's start-up entry point: it starts no ad service and only calls the
// listener back with the initialisation status.
package com.google.android.gms.ads;

import android.content.Context;

import ads.InitStatus;

public class MobileAds {
    public interface Listener {
        void onInitialized(InitStatus status);
    }

    public static void a(Context context, Listener listener) {
        listener.onInitialized(new InitStatus());
    }
}
