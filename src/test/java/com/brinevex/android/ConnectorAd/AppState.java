/*
 * Helpers shared by the Robolectric tests: reset() must run first in every test, because the app
 * keeps its state in statics that outlive a test. The other helpers drive what Android would do on
 * its own: they run main-looper work, wait for the app's Bluetooth worker threads, and fake
 * adapter state broadcasts.
 */
package com.brinevex.android.ConnectorAd;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Puts the app's static state, and the broadcast manager that holds its receivers, back to that of a
 * fresh process: Robolectric keeps statics between tests.
 */
final class AppState {
    static void reset() {
        // UTC gives a fixed starting zone; tests that depend on the hour call setLocalHour
        // afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StatusHandler.recognitionEnabled = true;
        StatusHandler.broadcastEnabled = false;
        StatusHandler.busy = false;
        StatusHandler.activityText = null;
        StatusHandler.lastActivityText = null;
        StatusHandler.lastActivityType = 9;
        StatusHandler.pollInterval = 0;
        StatusHandler.handsFreeConnected = false;
        StatusHandler.socket = null;
        StatusHandler.connectThread = null;
        StatusHandler.disconnectThread = null;
        MainActivity.lastAdShownTime = 0;
        DeviceSelect.deviceNames = null;
        DeviceSelect.deviceAddresses = null;
        PlayServices.requests.clear();
        // Dropping the singleton also drops every receiver registered by an earlier test's
        // screens, so stale screens get no broadcasts.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /** Moves the default time zone so that it is half past the given hour there now. */
    static void setLocalHour(int hour) {
        // floorMod keeps the offset in 0 to one day whatever the real time is. Example: at 10:00
        // UTC with hour 12, 43200000 + 1800000 - 36000000 = 9000000 ms, which is +2:30, so local
        // time is 12:30.
        long offset = Math.floorMod(hour * 3600000L + 1800000L - System.currentTimeMillis(), 86400000L);
        // Offsets over twelve hours become negative so they fit a real zone. Example: hour 22 at
        // 10:00 UTC gives 45000000 ms, which becomes -41400000 ms (-11:30), so local time is 22:30
        // on the previous day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "Local"));
    }

    /** Waits for a worker thread that the app starts, then runs what it posted to the main thread. */
    static void awaitWorker(boolean connect) throws InterruptedException {
        Thread worker;
        // The app sets the field from its own code after the triggering call returns, so this
        // polls until it appears.
        while ((worker = connect ? StatusHandler.connectThread : StatusHandler.disconnectThread) == null) {
            Thread.sleep(1);
        }
        worker.join();
        // Clearing both fields makes the next call wait for a new thread instead of returning on
        // this finished one.
        StatusHandler.connectThread = null;
        StatusHandler.disconnectThread = null;
        // The worker posts its results to the main thread, so they take effect only once the
        // looper runs.
        idle();
    }

    /** Runs what is due on the main thread. */
    static void idle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system: sends the Bluetooth adapter's state to the app's receivers. */
    static void sendBluetoothState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // The broadcast is only queued by sendBroadcast, and receivers see it when the main looper
        // runs.
        idle();
    }
}
