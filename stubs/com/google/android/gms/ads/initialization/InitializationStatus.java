// Stand-in for the ad SDK's initialisation status handed to the MobileAds listener.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's InitializationStatus is an interface with getAdapterStatusMap; this empty class
 * reports no adapter states.
 */
public class InitializationStatus {
}
