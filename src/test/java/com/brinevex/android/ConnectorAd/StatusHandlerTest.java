/*
 * Exercises the StatusHandler service. At start it posts a foreground notice and picks a poll
 * interval by local hour, and two alarms switch between the intervals. Without permission it
 * stops. Activity results reach it through the PendingIntent recorded by PlayServices. In a
 * vehicle it connects the stored hands-free device and later disconnects it, on worker threads.
 * sendResult replays Android's path: it fires the PendingIntent, takes the service start that
 * caused, and feeds it to the live service's onStartCommand. AppState.awaitWorker then joins the
 * connect or disconnect thread and runs what it posted.
 */
package com.brinevex.android.ConnectorAd;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;

import app.ui.listeners.BluetoothConstants;

import com.brinevex.android.connector.R;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static com.brinevex.android.ConnectorAd.AppState.idle;
import static com.brinevex.android.ConnectorAd.AppState.sendBluetoothState;
import static com.google.android.gms.location.DetectedActivity.IN_VEHICLE;
import static com.google.android.gms.location.DetectedActivity.ON_BICYCLE;
import static com.google.android.gms.location.DetectedActivity.STILL;
import static com.google.android.gms.location.DetectedActivity.UNKNOWN;
import static com.google.android.gms.location.DetectedActivity.WALKING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusHandlerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A result is placed under this extra either as the object or as marshalled bytes, so the
     * app's reading of both forms gets exercised.
     */
    private static final String RESULT_EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The shadow lists every scheduled alarm together with its PendingIntent.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private ServiceController<StatusHandler> service;
    /**
     * Each replayed start gets a new id, as Android gives one to every start.
     */
    private int startId;

    @Before
    public void setUp() {
        AppState.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    private void startService() {
        // Only onCreate runs here; results arrive later through startCommand in sendResult.
        service = Robolectric.buildService(StatusHandler.class).create();
    }

    private long requestedInterval() {
        // Exactly one request is expected, because repeat requests through the same PendingIntent
        // replace the old one in PlayServices.
        assertEquals(1, PlayServices.requests.size());
        return PlayServices.requests.values().iterator().next();
    }

    /**
     * Plays Google Play services: sends a result, as the object or as its bytes, through the
     * PendingIntent that the service requested; Android then hands it to the running service.
     */
    private void sendResult(int type, boolean asBytes) throws Exception {
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                Arrays.asList(new DetectedActivity(type, 90), new DetectedActivity(UNKNOWN, 10)), System.currentTimeMillis(), 1);
        Intent fillIn = new Intent();
        if (asBytes) {
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            fillIn.putExtra(RESULT_EXTRA, parcel.marshall());
            parcel.recycle();
        } else {
            fillIn.putExtra(RESULT_EXTRA, result);
        }
        // Clearing first makes the next started service the one this PendingIntent caused.
        shadowOf(app).clearStartedServices();
        // The only recorded PendingIntent is fired with fillIn, which merges the result extra into
        // the intent it starts.
        PlayServices.requests.keySet().iterator().next().send(app, 0, fillIn);
        // ServiceController does not deliver starts itself, so the captured intent is handed to
        // the running service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
        idle();
    }

    private void storeDevice(long hoursAgo) {
        preferences.edit().putString(app.getString(R.string.deviceKey), ADDRESS)
                .putLong("deviceDate", System.currentTimeMillis() - Duration.ofHours(hoursAgo).toMillis()).apply();
    }

    private Notification status() {
        // The status notice the tests read is posted under id 2.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
    }

    private static String text(Notification notification, String field) {
        return notification.extras.getCharSequence(field).toString();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm keeps only its PendingIntent, so alarms are matched by the action of the
            // intent saved in it.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The local day of the year and time of the alarm, such as "349 21:00". */
    private String alarmTime(String action) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm(action).triggerAtTime);
        // %<t reuses the same Calendar for the hour and minute. Since localTime always writes
        // minutes as 00, a match also proves the alarm falls exactly on the hour.
        return String.format("%tj %<tH:%<tM", calendar);
    }

    private static String localTime(int daysFromToday, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // The day is taken in the default zone, so after setLocalHour, 0 and 1 mean the local
        // today and tomorrow.
        return String.format("%tj %02d:00", calendar, hour);
    }

    /** Connects the stored device as in a vehicle, with Bluetooth off at first. */
    private void connectInVehicle() throws Exception {
        storeDevice(0);
        startService();
        // Bluetooth is off at first, so the vehicle result only turns it on; the connect starts
        // once STATE_ON arrives.
        sendResult(IN_VEHICLE, true);
        assertTrue(adapter.isEnabled());
        sendBluetoothState(BluetoothAdapter.STATE_ON);
        AppState.awaitWorker(true);
    }

    @Test
    public void startPostsTheNoticeAndPollsByTimeOfDay() {
        // At 12:30 local time the service polls every 30000 ms and sets the switch to the slow
        // rate for 21:00 today.
        AppState.setLocalHour(12);
        startService();
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.AR_started), text(foreground, Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_stat_sesicon, foreground.getSmallIcon().getResId());
        assertEquals(30000, requestedInterval());
        assertEquals(localTime(0, 21), alarmTime("SPEED_ACTION_LOW"));

        // At 22:30 the rate is 180000 ms and the switch back is set for 07:00 tomorrow; the second
        // service's request replaced the first, so one request remains.
        AppState.setLocalHour(22);
        startService();
        assertEquals(180000, requestedInterval());
        assertEquals(localTime(1, 7), alarmTime("SPEED_ACTION_NORMAL"));
    }

    @Test
    public void withoutPermissionTheNoticeShowsAndTheServiceStops() {
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        startService();
        assertEquals(app.getString(R.string.no_AR_permission), text(status(), Notification.EXTRA_TITLE));
        // Without the permission the service posts the notice, stops itself, clears the flag and
        // requests nothing.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(StatusHandler.recognitionEnabled);
        assertTrue(PlayServices.requests.isEmpty());
    }

    @Test
    public void stickyRestartWithoutResultRequestsUpdates() {
        startService();
        assertEquals(180000, requestedInterval());
        // A null intent, as Android passes when it restarts a sticky service, still leads to a new
        // request at the 30000 ms rate.
        service.get().onStartCommand(null, 0, 1);
        assertEquals(30000, requestedInterval());
        assertEquals(4, StatusHandler.lastActivityType);
    }

    @Test
    public void inAVehicleTheStoredDeviceIsConnected() throws Exception {
        // The main screen is built first so that its receiver can show the combined status text.
        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
        connectInVehicle();
        BluetoothSocket socket = StatusHandler.socket;
        assertTrue(socket.isConnected());
        assertTrue(StatusHandler.handsFreeConnected);
        assertEquals(app.getString(R.string.Car) + " 90%", text(status(), Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.HF_Connected), text(status(), Notification.EXTRA_TEXT));
        // The main screen joins the notice's title and text with ". \n".
        assertEquals(app.getString(R.string.Car) + " 90%. \n" + app.getString(R.string.HF_Connected),
                mainScreen.messageView.getText().toString());
    }

    @Test
    public void aStaleDeviceIsForgottenAndBluetoothTurnedOffAgain() throws Exception {
        // One hour past the maximum age makes the stored choice stale. The connect worker then
        // stores "None", opens no socket and turns Bluetooth off again.
        storeDevice(BluetoothConstants.MAX_DEVICE_AGE_HOURS + 1);
        startService();
        sendResult(IN_VEHICLE, false);
        sendBluetoothState(BluetoothAdapter.STATE_ON);
        AppState.awaitWorker(true);
        assertNull(StatusHandler.socket);
        assertEquals("None", preferences.getString(app.getString(R.string.deviceKey), null));
        assertEquals(app.getString(R.string.BTnoDeviceNotice), text(status(), Notification.EXTRA_TEXT));
        assertFalse(adapter.isEnabled());
        assertFalse(StatusHandler.handsFreeConnected);
    }

    @Test
    public void withBluetoothOnAConnectedHeadsetIsOnlyChecked() throws Exception {
        adapter.enable();
        // A headset that is already connected is only checked, so no socket is opened and
        // Bluetooth stays on.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        storeDevice(0);
        startService();
        sendResult(IN_VEHICLE, false);
        AppState.awaitWorker(true);
        assertNull(StatusHandler.socket);
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void onFootHandsFreeIsDisconnected() throws Exception {
        connectInVehicle();
        BluetoothSocket socket = StatusHandler.socket;
        sendResult(WALKING, false);
        // Walking changes the notice at once; the socket is closed and Bluetooth turned off by the
        // disconnect worker afterwards.
        assertEquals(app.getString(R.string.BToff), text(status(), Notification.EXTRA_TEXT));
        AppState.awaitWorker(false);
        assertFalse(socket.isConnected());
        assertNull(StatusHandler.socket);
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void stillChangesTheTextAndFiveBicycleRepeatsDisconnect() throws Exception {
        connectInVehicle();
        // Being still changes the activity text but keeps the hands-free link.
        sendResult(STILL, false);
        assertEquals(app.getString(R.string.Still) + " 90%", StatusHandler.activityText);
        assertEquals(app.getString(R.string.HF_Connected), text(status(), Notification.EXTRA_TEXT));

        sendResult(ON_BICYCLE, false);
        // Cycling sets the fastest rate, 5000 ms.
        assertEquals(5000, requestedInterval());
        for (int repeat = 1; repeat < 5; repeat++) {
            sendResult(ON_BICYCLE, false);
        }
        assertTrue(StatusHandler.handsFreeConnected);
        sendResult(ON_BICYCLE, false);
        AppState.awaitWorker(false);
        assertFalse(StatusHandler.handsFreeConnected);
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void aResultWaitsWhileAConnectRuns() throws Exception {
        storeDevice(0);
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(BluetoothConstants.HEADSET_UUID.getUuid());
        // blockConnect makes connect() wait until unblockConnect, which holds the connect worker
        // mid-connect.
        shadowOf(socket).blockConnect();
        startService();
        sendResult(IN_VEHICLE, false);
        sendBluetoothState(BluetoothAdapter.STATE_ON);
        // The worker exists only after the STATE_ON broadcast is handled, so this waits for it.
        while (StatusHandler.connectThread == null) {
            Thread.sleep(1);
        }
        sendResult(WALKING, false);
        assertEquals(5000, requestedInterval());
        // The walking result arrives during the connect. It changes the poll rate, but the current
        // activity stays IN_VEHICLE.
        assertEquals(IN_VEHICLE, StatusHandler.currentActivity.getType());
        shadowOf(socket).unblockConnect();
        // Once released, the connect finishes and the socket is connected.
        AppState.awaitWorker(true);
        assertTrue(socket.isConnected());
    }

    @Test
    public void stopRemovesTheUpdatesAndTheSpeedAlarm() {
        startService();
        // Start schedules one speed alarm; destroy must remove it along with the update request.
        assertEquals(1, alarms.getScheduledAlarms().size());
        service.destroy();
        assertTrue(PlayServices.requests.isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootStartsTheServiceAndSpeedAlarmsScheduleEachOther() {
        // The boot broadcast reaches the app's receiver, which starts the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(StatusHandler.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AppState.setLocalHour(7);
        // At 07:30 the normal-speed action sets 30000 ms and schedules the slow switch for 21:00
        // today.
        new RebootReceiver().onReceive(app, new Intent("SPEED_ACTION_NORMAL"));
        assertEquals(30000, requestedInterval());
        assertEquals(30000, StatusHandler.pollInterval);
        assertEquals(localTime(0, 21), alarmTime("SPEED_ACTION_LOW"));

        AppState.setLocalHour(21);
        // The intent is taken from the scheduled alarm itself, which proves the alarm carries the
        // action. At 21:30 it sets 180000 ms and schedules the normal switch for 07:00 tomorrow.
        new RebootReceiver().onReceive(app, shadowOf(alarm("SPEED_ACTION_LOW").operation).getSavedIntent());
        assertEquals(180000, requestedInterval());
        assertEquals(180000, StatusHandler.pollInterval);
        assertEquals(localTime(1, 7), alarmTime("SPEED_ACTION_NORMAL"));
    }
}
