package main;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.solvetor.lbb.LBB;
import com.solvetor.lbb.R;

/**
 * Preferences page. Its values live in the com.solvetor.lbb_preferences file, the preference
 * library's default for this package; a change is copied to LBB at once, so it is in force
 * without a restart.
 */
public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.setPreferencesFromResource(R.xml.preferences, rootKey);
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        LBB.autoConnect = preferences.getBoolean("auto_connect", false);
        LBB.autoRefresh = preferences.getBoolean("auto_refresh", false);
        LBB.keepScreenOn = preferences.getBoolean("keep_screen_on", false);
    }

    public final boolean isActive() {
        return this.isVisible();
    }
}
