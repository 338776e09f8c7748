package com.brinevex.android.ConnectorAd;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.RemoteException;

import c.b.b.a.c.a_2;
import c.b.b.a.e.b_2;
import c.b.b.a.g.a.ar;
import c.b.b.a.g.a.c10;
import c.b.b.a.g.a.h10;
import c.b.b.a.g.a.ir;
import c.b.b.a.g.a.ln;
import c.b.b.a.g.a.xp;
import c.b.b.a.g.a.yp;

import com.brinevex.android.connector.R;

public class Connector extends Application {
    @Override
    public void onCreate() {
        // Without a Bluetooth adapter, no notification channel is created.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        super.onCreate();

        if (bluetoothAdapter != null) {
            // Notification channels exist only on Android O and later. Older versions skip this
            // block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                // Notifications must be posted with this same id to use this channel.
                String id = "ConnectorChannel";

                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // Register the channel with the system
                if (notificationManager != null) {
                    // Creating a channel whose id already exists does not add a second one, so
                    // running this on every launch is harmless.
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        // Initialize the Mobile Ads SDK
        yp settingManager = yp.a();
        // Setup runs under this lock and only while both e and f are false. Setting e first means
        // a second onCreate in the same process skips it.
        synchronized (settingManager.c_4) {
            if (!settingManager.e && !settingManager.f) {
                settingManager.e = true;
                try {
                    // Creates the shared c10 instance lazily, only when none exists yet.
                    if (c10.a == null) {
                        c10.a = new c10();
                    }
                    c10.a.a(this, null);
                    settingManager.c(this);
                    settingManager.d.q0(new h10());
                    settingManager.d.b();
                    settingManager.d.l0(null, new b_2<>(null));
                    ir.a(this);
                    ar<Boolean> flag = ir.c3;
                    // The unavailable-functionality message is logged only when the flag is false
                    // and b() does not end in "0".
                    if (!ln.a.d.a(flag).booleanValue() && !settingManager.b().endsWith("0")) {
                        a_2.m3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.h = new xp(settingManager);
                    }
                } catch (RemoteException e) {
                    a_2.E3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
    }
}
