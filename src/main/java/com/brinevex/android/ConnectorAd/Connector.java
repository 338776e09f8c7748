/*
 * Sets up the application at startup. When the device reports a default Bluetooth adapter and runs
 * Android O or later, it registers a notification channel with id ConnectorChannel at default
 * importance, taking its name and description from string resources. The Mobile Ads SDK is
 * initialized in every case, including on devices without Bluetooth.
 */
package com.brinevex.android.ConnectorAd;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.brinevex.android.connector.R;
import com.google.android.gms.ads.MobileAds;

public class Connector extends Application {
    @Override
    public void onCreate() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        super.onCreate();

        if (bluetoothAdapter != null) {
            // NotificationChannel exists only from API 26, so older versions skip channel creation
            // entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                // Notifications posted to this channel must name this same id.
                String id = "ConnectorChannel";

                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // Register the channel with the system
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this);
    }
}
