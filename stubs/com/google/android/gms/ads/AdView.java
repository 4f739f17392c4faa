// Stand-in for the ad SDK's banner view: a plain View that the main layout can hold. It loads and
// shows no ad; the calls the app makes on it do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import j0.c_2;
import j0.f_2;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load an ad for the request: none is loaded. */
    public void b(f_2 request) {
    }

    public void setAdListener(c_2 listener) {
    }

    /** Destroy. */
    public void a() {
    }

    /** Pause. */
    public void c() {
    }

    public void resume() {
    }
}
