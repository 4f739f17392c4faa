/*
 * Stores one display cutout mode on a layout params object, with no check on the value.
 */
package compat;

import android.view.WindowManager;

// Sets how the window is laid out around a display cutout (notch).
public class DisplayCutoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
