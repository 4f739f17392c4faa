/*
 * The launch test finds the activity that this app's own package declares for MAIN and LAUNCHER,
 * has Robolectric build it and drive it through setup, and passes the window's content frame to
 * print. print then walks the view tree depth first. Each visible view gets one line, indented two
 * spaces deeper per level. The line shows the view's class, its resource entry name, its text if
 * it is a TextView, and its left, top, width and height.
 */
package com.ralbedex.myBass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launches the manifest's launcher activity through its lifecycle and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void launch() throws Exception {
        // setPackage limits the query to this app, so a launcher activity of another installed
        // package can never be picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // asSubclass fails with ClassCastException if the declared class is not an Activity,
        // before anything is built.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        System.out.println("Started " + type.getSimpleName() + "; its screen shows:");
        // android.R.id.content is the frame that holds the layout the activity set, so the window
        // decor above it is not printed.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // getResourceEntryName is reached only for a view that has an id; views without one print
        // no "#name".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Left and top are relative to the parent view, not to the screen, so nested views show
        // small offsets.
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
