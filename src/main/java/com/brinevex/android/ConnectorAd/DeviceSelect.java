/*
 * A ListPreference for picking a device, restyled when bound and when its dialog opens. Its static
 * name and address arrays are filled by DeviceSelectScreen.loadBondedDevices, index-aligned and
 * ending in a no-device entry. Closing the dialog, whether confirmed or not, stamps the current
 * time into default shared preferences under deviceDate and then finishes the hosting activity.
 */
package com.brinevex.android.ConnectorAd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brinevex.android.connector.R;

public class DeviceSelect extends ListPreference {
    /**
     * Shared across instances; entries at the same index in both arrays describe one device.
     */
    public static CharSequence[] deviceNames;
    public static CharSequence[] deviceAddresses;
    public final Context context;

    public DeviceSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onBindView(View view) {
        TextView titleView = view.findViewById(android.R.id.title);

        super.onBindView(view);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorYellow));
        titleView.setTextSize(25);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        SharedPreferences sharedPreferences;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The time is in epoch milliseconds and written asynchronously by apply; it is recorded
        // even when the dialog was dismissed without a choice.
        sharedPreferences.edit().putLong("deviceDate", System.currentTimeMillis()).apply();
        // The preference's context must be an Activity, because it is cast and finished right
        // after the base class handles the result.
        super.onDialogClosed(positiveResult);
        ((Activity) context).finish();
    }

    @Override
    public void showDialog(Bundle state) {
        int textViewId;

        super.showDialog(state);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.colorPaper);
        // The platform dialog title id is looked up by name; 0 means it was not found, and title
        // styling is skipped.
        textViewId = getDialog().getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        if (textViewId != 0) {
            TextView titleView = getDialog().findViewById(textViewId);

            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            titleView.setTextSize(18);
            titleView.setSingleLine(false);
        }
    }
}
