/*
 * Shows the preference screen loaded from R.xml.settings and wires two of its entries. One entry
 * opens myUsage with the dialog animations. The other clears every stored preference, resets the
 * matching static fields on myBass to 0 or false, shows a toast and closes the screen.
 */
package com.ralbedex.myBass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        findPreference("set_custom").setOnPreferenceClickListener(this::openUsage);
        findPreference("set_reset").setOnPreferenceClickListener(this::resetDefaults);
    }

    private boolean openUsage(Preference preference) {
        Intent intent = new Intent(getBaseContext(), myUsage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
        return true;
    }

    private boolean resetDefaults(Preference preference) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit() writes the cleared store synchronously, so it is empty before the screen
        // finishes. The static fields below are set by hand, because clearing the preferences does
        // not change them.
        sharedPreferences.edit().clear().commit();
        myBass.activeKey = 0;
        myBass.mode = 0;
        myBass.tremoloState = 0;
        myBass.debugEnabled = false;
        myBass.showToast(getApplicationContext(), "Default settings loaded", Toast.LENGTH_SHORT);
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }
}
