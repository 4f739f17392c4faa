// Stand-in for the ad SDK's banner view: a plain View that the main layout can hold. It loads and
// shows no ad; the calls the app makes on it do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The SDK's AdView is a ViewGroup that reads adSize and adUnitId from its XML attributes; this one
 * is a leaf View and reads neither.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load an ad for the request: none is loaded. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
