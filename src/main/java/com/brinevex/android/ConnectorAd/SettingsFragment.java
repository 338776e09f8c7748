/*
 * Preference screen that fills the device list preference from DeviceSelect's name and address
 * arrays and opens that list as soon as the screen is created.
 */
package com.brinevex.android.ConnectorAd;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.brinevex.android.connector.R;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        final ListPreference devicekey = (ListPreference)findPreference(getString(R.string.deviceKey));
        // The names are shown and the matching addresses are stored, paired by index.
        devicekey.setEntries(DeviceSelect.deviceNames);
        devicekey.setEntryValues(DeviceSelect.deviceAddresses);
        devicekey.setDefaultValue("None");
        final PreferenceScreen ps = (PreferenceScreen)findPreference("Screen");
        // Simulates a tap on the list item's position, so its choice dialog opens straight away.
        ps.onItemClick(null, null, devicekey.getOrder(), 0);
    }
}
