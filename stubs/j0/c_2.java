// Stand-in for the ad SDK's ad listener; no ad events ever arrive.
package j0;

public abstract class c_2 {
    /** Called when an ad has loaded. */
    public void h() {
    }
}
