/*
 * Collects the bonded Bluetooth devices into DeviceSelect's static arrays, then opens SingleSet
 * and closes itself while a progress spinner shows. If Bluetooth was already on, this happens
 * directly in onCreate. Otherwise it registers stateReceiver and turns the adapter on. On STATE_ON
 * it loads the devices, unregisters the receiver, turns the adapter back off so it ends as found,
 * and continues. An ERROR state sends a local error broadcast and closes instead.
 */
package com.brinevex.android.ConnectorAd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinevex.android.connector.R;

import java.util.Set;

public class DeviceSelectScreen extends AppCompatActivity {
    public final static int DEFAULT_REQUEST_CODE = 0;
    public final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Captured at construction, before onCreate, so it records the adapter state the screen found
     * and decides whether Bluetooth must be switched on and later off.
     */
    public final boolean wasEnabled = bluetoothAdapter.isEnabled();

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_ON) {
                    loadBondedDevices();
                    unregisterReceiver(stateReceiver);
                    // Turned off again because it was off when the screen opened.
                    bluetoothAdapter.disable();
                    startActivity(new Intent(context, SingleSet.class));
                    findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                    finish();
                }

                if (state == BluetoothAdapter.ERROR) {
                    Intent messageIntent = new Intent("com.brinevex.android.ConnectorAdERROR_MSG");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
                    // The main screen shows the error; this screen and its spinner close.
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_bar_screen);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        if (!wasEnabled) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

            registerReceiver(stateReceiver, filter);
            bluetoothAdapter.enable();
        } else {
            loadBondedDevices();
            startActivity(new Intent(this, SingleSet.class));
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is still registered if the screen closes before STATE_ON.
        try {
            // After STATE_ON handling the receiver is already unregistered, so this call throws
            // IllegalArgumentException, which is ignored.
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException notRegistered) {}
    }

    /**
     * Builds arrays one slot longer than the bonded set and fills them in iteration order, with
     * name and address at the same index; the last slot is the no-device entry with address None.
     * With two bonded devices, slots 0 and 1 hold them and slot 2 holds the extra entry.
     */
    public final void loadBondedDevices() {
        int index = 0;
        Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();

        if (bluetoothDevices != null) {
            DeviceSelect.deviceNames = new String[bluetoothDevices.size() + 1];
            DeviceSelect.deviceAddresses = new String[bluetoothDevices.size() + 1];

            for (BluetoothDevice device : bluetoothDevices) {
                DeviceSelect.deviceNames[index] = device.getName();
                DeviceSelect.deviceAddresses[index++] = device.getAddress();
            }
        }

        DeviceSelect.deviceNames[index] = getString(R.string.No_Device);
        DeviceSelect.deviceAddresses[index] = "None";
    }
}
