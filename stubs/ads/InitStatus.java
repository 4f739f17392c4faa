// Stand-in for the ad SDK's initialisation status handed to the MobileAds listener.
package ads;

public class InitStatus {
}
