/*
 * Shows the settings screen from R.xml.prefs and copies each change into a named SharedPreferences
 * file. The color list uses a string listener that also updates its summary. Sound, vibration and
 * border effect use a boolean listener. Both listeners return true, so the preference framework
 * also keeps its own copy of the value.
 */
package dj.dd.electricscreen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import dj.dd.electricscreen.R;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        // This is a named preference file. The screen itself stores into the default preferences,
        // and the listeners below copy each change into this file.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
        // One editor is shared by both listeners, and each change is written at once with commit.
        final SharedPreferences.Editor editor = preferences.edit();

        Preference.OnPreferenceChangeListener stringPreferencesListener = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                preference.setSummary(obj.toString());
                editor.putString(preference.getKey(), obj.toString());
                editor.commit();
                // Returning true accepts the new value; false would reject it and keep the old
                // one.
                return true;
            }
        };

        Preference.OnPreferenceChangeListener booleanPreferenceListener = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                // The cast expects the preference to deliver a Boolean, as a checkbox or switch
                // does; any other value type throws ClassCastException.
                editor.putBoolean(preference.getKey(), (Boolean) obj);
                editor.commit();
                return true;
            }
        };

        ListPreference colorList = (ListPreference) findPreference(getString(R.string.preference_color));
        if (colorList.getValue() == null) {
            // On first run with no stored value, the first entry is selected so the summary is not
            // null. This set is made in code, so the listener does not run and nothing is copied
            // to the named file.
            colorList.setValueIndex(0);
        }
        colorList.setSummary(colorList.getValue());
        colorList.setOnPreferenceChangeListener(stringPreferencesListener);

        findPreference(getString(R.string.preference_sound)).setOnPreferenceChangeListener(booleanPreferenceListener);
        findPreference(getString(R.string.preference_vibration)).setOnPreferenceChangeListener(booleanPreferenceListener);
        findPreference(getString(R.string.preference_borders_effect)).setOnPreferenceChangeListener(booleanPreferenceListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    protected void onResume() {

        super.onResume();
    }
}
