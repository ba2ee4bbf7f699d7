package com.garvinex.application;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings opened from the drawer. The show-hidden-files checkbox is stored in the default shared
 * preferences under prefKeyShowHiddenFiles, which the browsers reread on resume.
 */
public class SettingPreferenceActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
