// Stand-in for the ad SDK's ad request and its builder; the request carries nothing.
package j0;

public class f_2 {
    public static class a_2 {
        /** Build the request. */
        public f_2 c() {
            return new f_2();
        }
    }
}
