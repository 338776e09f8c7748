/*
 * Runs as a foreground service that takes activity-recognition results and, from the detected
 * activity, turns Bluetooth on and opens an RFCOMM link to a remembered hands-free device, or
 * closes that link and turns Bluetooth off. onCreate checks the permission, posts the foreground
 * notification and picks a day or night polling interval, with an alarm to switch it later;
 * onStartCommand then either requests updates or handles a result. Connecting and disabling run on
 * background threads (ConnectTask, DisableTask) that share the static flags and socket with the
 * service, and a result that arrives while either thread is alive is put off with a 5-second
 * recheck. ConnectTask reports back through uiHandler on the main thread, which updates the status
 * notification and, when broadcastEnabled is set, sends the activity text as a local broadcast.
 */
package com.brinevex.android.ConnectorAd;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.listeners.BluetoothConstants;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.brinevex.android.connector.R;

import java.io.IOException;
import java.util.Calendar;

/**
 * onCreate runs once per instance before the first onStartCommand; the first start without a
 * result requests activity updates, and each later result comes back through onStartCommand via
 * the PendingIntent built for this class with request code 0.
 */
public class StatusHandler extends Service {

    // Context for system services and local broadcasts
    public final Context appContext = this;

    // Whether activity recognition was permitted when the service was created
    public static boolean recognitionEnabled = true;

    // Pass on Activity broadcasts to UI ?
    public static boolean broadcastEnabled = false;

    // Cleared whenever a new activity result is handled
    public static boolean busy = false;

    // Receives ConnectTask results on the main thread, where the notification is updated.
    public final Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            // ConnectTask is the only code here that sends to this handler; it sets what to 3 and
            // puts its result code in arg1.
            if (message.what == 3) {
                int handsFreeState = message.arg1;
                // Update the notification unless hands-free was already connected.
                if (handsFreeState != 2) {
                    showNotification(currentActivity, buildStatusText(currentActivity, 0, handsFreeState));
                }
                // Runs even when the notification is skipped; for result 2 buildStatusText is not
                // called here, so activityText keeps its earlier value.
                lastActivityText = activityText;
                // The broadcast for the enable path is sent here rather than in onStartCommand,
                // which skips broadcasting when its action is 0.
                if (broadcastEnabled) {
                    Intent intent = new Intent(BROADCAST_ACTION);
                    intent.putExtra(ACTIVITY_EXTRA,activityText);
                    final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
                    broadcastManager.sendBroadcast(intent);
                }

            }
        }
    };

    // Most probable activity of the latest activity result
    public static DetectedActivity currentActivity;
    // Activity update interval, chosen by time of day
    public static int pollInterval;
    // Type of the last handled activity
    public static int lastActivityType = 9;
    // Set when a quick recheck has been scheduled
    public static boolean shortRetry;
    // notification for foreground service
    public static Notification notification;

    // *********** HANDS-FREE CONNECTION **********

    // Hands-free RFCOMM socket, closed when Bluetooth is turned off again
    public static BluetoothSocket socket;

    // Whether this service turned Bluetooth on for hands-free
    public static boolean handsFreeConnected;
    // Whether stateReceiver is registered
    public boolean receiverRegistered = false;

    // Worker threads; activity results are deferred while either of them runs
    public static Thread disconnectThread;
    /**
     * Each is set by its own task at the start of run, not by the code that starts the thread.
     */
    public static Thread connectThread;

    // Listen for BT status, and make hands-free connection as needed
    final public BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // Only ACTION_STATE_CHANGED is registered for, right before adapter.enable() in
            // onStartCommand; states such as STATE_TURNING_ON match neither check below and leave
            // the receiver registered until ON or ERROR arrives.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_ON) {
                    // Marking the flag before connecting records that this service turned
                    // Bluetooth on, so a failed connect or a later walk turns it off again;
                    // ConnectTask(false) always opens a socket rather than accepting an existing
                    // headset connection.
                    handsFreeConnected = true;
                    Thread thread = new Thread(new ConnectTask(false));
                    thread.start();
                    // Unregistering makes the receiver one-shot, so a later enable in
                    // onStartCommand can register it again; receiverRegistered mirrors this for
                    // onDestroy.
                    context.unregisterReceiver(stateReceiver);
                    receiverRegistered = false;
                }
                // On error unregister as well and show the Bluetooth error in the notification
                if (state == BluetoothAdapter.ERROR) {
                    // A missing EXTRA_STATE also gives ERROR through the default, so it is handled
                    // as a failure; code -2 makes buildStatusText show the socket-error text.
                    context.unregisterReceiver(stateReceiver);
                    receiverRegistered = false;
                    showNotification(currentActivity, buildStatusText(currentActivity, 0, -2));
                }
            }
        }
    };

    /**
     * Connects to the remembered hands-free device on a background thread; quickCheck is true when
     * Bluetooth was already on, in which case an existing headset connection counts as done and
     * Bluetooth is disabled on failure only if handsFreeConnected is set.
     */
    public class ConnectTask implements Runnable {
        final public boolean quickCheck;
        public ConnectTask(boolean quickCheck) {
            this.quickCheck = quickCheck;
        }

        @Override
        public void run() {
            // Background priority keeps the blocking connect from competing with the main thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Published so onStartCommand puts off new results while this thread is alive.
            StatusHandler.connectThread = Thread.currentThread();

            Message message = Message.obtain();
            message.what = 3;

            // The remembered hands-free device is forgotten once it is too old
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing deviceDate defaults to now, giving an age of 0, so the stored address is
            // used.
            long deviceDate = preferences.getLong("deviceDate", System.currentTimeMillis());
            String deviceAddress;
            // Age is in whole hours, truncated: 90 minutes gives 1, so a device stays until its
            // age passes BluetoothConstants.MAX_DEVICE_AGE_HOURS.
            if ((System.currentTimeMillis() - deviceDate) / 3600000L <= BluetoothConstants.MAX_DEVICE_AGE_HOURS) {
                deviceAddress = preferences.getString("HandsFreeUsed", "None");
            } else {
                // Only the address is cleared; deviceDate is not touched here.
                preferences.edit().putString("HandsFreeUsed", "None").apply();
                deviceAddress = "None";
            }

            // 0 no device, 2 already connected, 1 connected, -1 can't connect, -2 socket error
            int connectResult;
            if (deviceAddress.equals("None")) {
                connectResult = 0;
            } else {
                BluetoothAdapter BT = BluetoothAdapter.getDefaultAdapter();
                // On a quick check a headset profile already connected is accepted as result 2
                // without opening a socket; a full check always opens one.
                if (this.quickCheck && BT.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                    connectResult = 2;
                } else {
                    BluetoothDevice device = BT.getRemoteDevice(deviceAddress);
                    // connectResult steps from -2 to -1 to 1 around the calls that can throw, so
                    // its value after an IOException tells where it stopped: -2 while creating the
                    // socket, -1 inside connect().
                    connectResult = -2;
                    try {
                        socket = device.createRfcommSocketToServiceRecord(BluetoothConstants.HEADSET_UUID.getUuid());
                        // Discovery is cancelled before connect() because a running discovery
                        // slows RFCOMM connects.
                        BT.cancelDiscovery();
                        connectResult = -1;
                        socket.connect();
                        // On a quick check Bluetooth was already on, so the flag is left false and
                        // a later walk does not turn Bluetooth off.
                        handsFreeConnected = !this.quickCheck;
                        connectResult = 1;
                    } catch (IOException ignored) {}
                }
            }
            message.arg1 = connectResult;
            // Unless connected to hands-free, close the socket, and turn off Bluetooth if this
            // service turned it on
            if ((connectResult != 1) && (connectResult != 2) && (handsFreeConnected || this.quickCheck)) {
                // Example: a full check that finds no device (result 0) has handsFreeConnected
                // true, so any socket is closed and Bluetooth disabled; a quick check with result
                // -1 closes the socket but, with the flag false, leaves Bluetooth on.
                BluetoothAdapter BT = BluetoothAdapter.getDefaultAdapter();
                // The static socket is read once into a local so the null check and close use the
                // same object even if another thread replaces the field.
                BluetoothSocket pSocket = socket;
                if (pSocket != null) {
                    try {
                        pSocket.close();
                        socket = null;
                    } catch (IOException ignored) {}
                }
                if (handsFreeConnected) BT.disable();
                handsFreeConnected = false;
            }
            // Can't show notification from a worker thread.
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        String announcement = getString(R.string.AR_started);
        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        // New permission in API>=29
        if (SDK_INT >= 29) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                recognitionPermitted = false;
                announcement = getString(R.string.no_AR_permission);
            }
            else recognitionPermitted = true;
        }
        else {
            recognitionPermitted = true;
        }

        // Tapping the notification opens MainActivity in a new, cleared task.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("IntAd", "ShowInt");
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification channel for API O
        if (SDK_INT>=26) {
            // The two-argument builder needs API 26; the channel id is the same one
            // showNotification uses.
            Notification.Builder builder = new Notification.Builder(this,"ConnectorChannel");
            builder.setChannelId("ConnectorChannel");
            builder.setSmallIcon(R.drawable.ic_stat_sesicon);
            // Context.getColor(R.color.blueTooth) needs API>=23
            builder.setColor(ContextCompat.getColor(this,R.color.blueTooth));
            builder.setContentTitle(announcement);
            builder.setContentIntent(intent);
            builder.setLocalOnly(true);      // defaults to false
            builder.setShowWhen(true);
            notification = builder.build();
        }
        else {
            // Old notification format
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.ic_stat_sesicon);
            // setColor requires API 21
            if (SDK_INT>=21) builder.setColor(getResources().getColor(R.color.blueTooth));
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setContentTitle(announcement);
            builder.setContentIntent(intent);
            if (SDK_INT>=20) builder.setLocalOnly(true); // default is false
            if (SDK_INT>=17) builder.setShowWhen(true);
            notification = builder.build();
        }

        if (recognitionPermitted) {
            // Foreground id 1 is kept apart from LKEY, so status notifications from
            // showNotification don't replace the foreground one.
            startForeground(1,notification);

            // Clear any previous status notification
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // The no-permission notice is posted under LKEY, so a notice left from an earlier
            // start is cleared once the permission is granted.
            notificationManager.cancel(LKEY);

            // Poll often during the day, slowly at night; the alarm switches the speed later
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Day is hours 7 to 21: at 14:00 updates come every 30000 ms and an alarm at 21:00
            // today switches to low speed, since interval 180000 maps to SPEED_ACTION_LOW.
            if ((hour < 22) && (hour > 6)) {
                scheduleService(30000);
                pollInterval = 30000;
                // Only hour and minute are set, so seconds and milliseconds keep their current
                // values; at 21:40 the 21:00 time is already past, and AlarmManager delivers a
                // past RTC_WAKEUP alarm right away.
                calendar.set(Calendar.HOUR_OF_DAY, 21);
                calendar.set(Calendar.MINUTE, 00);
                scheduleAlarm(calendar.getTimeInMillis(), 180000);
            } else {
                // Night is 22 to 6: at 23:10 the alarm goes to 07:00 tomorrow, at 03:00 to 07:00
                // today, both with the normal-speed action.
                scheduleService(180000);
                pollInterval = 180000;
                // From 22:00 the next morning is tomorrow
                if (hour > 21) calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 7);
                calendar.set(Calendar.MINUTE, 00);
                scheduleAlarm(calendar.getTimeInMillis(), 30000);
            }
        }
        else {
            // Show only & don't bother even making the rest happen
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // A plain notify, not startForeground, so the notice stays after stopSelf ends the
            // service.
            notificationManager.notify(LKEY,notification);
            stopSelf();
        }
        recognitionEnabled = recognitionPermitted;
        // Each new instance starts out assuming it has not turned Bluetooth on, whatever an
        // earlier instance did.
        handsFreeConnected = false;
    }  // End onCreate

    /**
     * Overrides Context.stopService: removes the activity-update request and cancels the pending
     * speed alarm before asking the system to stop the named service.
     */
    @Override
    public boolean stopService(Intent name) {
        // Remove the activity updates requested for this service
        ActivityRecognitionClient mgr = new ActivityRecognitionClient(this);
        // Same component, request code 0 and flags as scheduleService, so it matches the
        // PendingIntent the updates were requested with.
        PendingIntent recognitionIntent = PendingIntent.getService(this, 0, new Intent(this,StatusHandler.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.removeActivityUpdates(recognitionIntent);
        // By day the pending alarm is the low-speed one set in onCreate, by night the normal one;
        // cancelAlarm rebuilds the intent with the matching action.
        if (pollInterval == 30000) cancelAlarm(180000); else cancelAlarm(30000);

        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // Android stops the service without calling stopService on it, so the updates and the
        // alarm are removed here.
        stopService(new Intent(this, StatusHandler.class));
        // Still registered if the service stops before Bluetooth came on.
        if (receiverRegistered) unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IN_VEHICLE sets nothing, so it keeps 0 and takes the enable path.
        int action = 0;     // 1 doNothing, 0 enable, -1 disable

        // Plain starts and results share this entry point; the PendingIntent from scheduleService
        // starts this same service with the result attached.
        if (ActivityRecognitionResult.hasResult(intent)) {
            final Thread disconnecting = disconnectThread;
            // Results are held back while a connect or disable thread is alive, so they don't act
            // on Bluetooth and handsFreeConnected mid-change; lastActivityType is untouched, so
            // the change is still seen on the next result.
            if ((disconnecting == null) || !disconnecting.isAlive()) {
                final Thread connecting = connectThread;
                if ((connecting == null) || !connecting.isAlive()) {
                    busy = false;
                    ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                    int currentType;
                    currentActivity = result.getMostProbableActivity();
                    // only action the change of activity, not repeats
                    currentType = currentActivity.getType();
                    // Handle activity changes:
                    if (currentType != lastActivityType) {
                        // A change resets the repeat counter used by the fifth-repeat check below.
                        unchangedCount = 0;
                        BluetoothAdapter BT = BluetoothAdapter.getDefaultAdapter();
                        shortRetry = false;
                        // Clears the flag if Bluetooth was turned off outside this service, so the
                        // cases below don't choose the disable path for a radio that is already
                        // off.
                        if (handsFreeConnected && !BT.isEnabled()) handsFreeConnected = false;
                        switch(currentType) {
                            case DetectedActivity.IN_VEHICLE:
                                // In vehicle: connect hands-free
                                break;
                            // These three schedule a 5000 ms recheck instead of acting; shortRetry
                            // keeps the normal interval from replacing it below.
                            case DetectedActivity.ON_BICYCLE:
                            case DetectedActivity.UNKNOWN:
                            case DetectedActivity.RUNNING:
                                // Bicycle, unknown or running: recheck soon
                                scheduleService(5000);
                                shortRetry = true;
                                action = 1;
                                break;
                            case DetectedActivity.ON_FOOT:
                            case DetectedActivity.WALKING:
                                // On foot or walking
                                if (!BT.isEnabled()) {
                                    action = 1;
                                    break;
                                }
                                if (handsFreeConnected) {
                                    action = -1;
                                    break;
                                }
                                // intentional fall-through
                            default:
                                // Reached by any other type, and by walking with Bluetooth on but
                                // not turned on by this service; example: walking with
                                // handsFreeConnected false gives 1 here and leaves Bluetooth on.
                                action = (handsFreeConnected) ? -1 : 1;
                                break;
                            // STILL and TILTING never change Bluetooth, so a connection stays up
                            // while still.
                            case DetectedActivity.STILL:
                            case DetectedActivity.TILTING:
                                // Still or tilting
                                action = 1;
                                break;
                        }
                        // Don't clobber a quick recheck
                        if (!shortRetry) scheduleService(pollInterval);
                        if (action != 1) {
                            if (action == 0) {   // Restart hands-free connection
                                // If the receiver is already registered, an earlier enable is
                                // still waiting for STATE_ON, so nothing more is done.
                                if (!receiverRegistered) {
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    if (!adapter.isEnabled()) {
                                        // Turn Bluetooth on; stateReceiver connects once it is on
                                        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                                        // Registered before enable() so the STATE_ON broadcast
                                        // can't be missed.
                                        registerReceiver(stateReceiver, filter);
                                        receiverRegistered = true;
                                        adapter.enable();
                                    } else {
                                        // Bluetooth already on: check for a connected hands-free
                                        if (!handsFreeConnected) {
                                            // Started only when handsFreeConnected is clear; if it
                                            // is set, a connection made through stateReceiver is
                                            // taken as already in place.
                                            Thread thread = new Thread(new ConnectTask(true));
                                            thread.start();
                                        }
                                    }
                                }
                            } else {    // action == -1 : disable
                                // DisableTask runs off the main thread; the notification is built
                                // at once with activity -1, which shows the Bluetooth-off text
                                // whatever the outcome.
                                new Thread(new DisableTask()).start();
                                showNotification(currentActivity, buildStatusText(currentActivity, -1, 3));
                                // buildStatusText left lastActivityText as the bare label; this
                                // replaces it with the full text.
                                lastActivityText = activityText;
                            }
                        } else {
                            // Only update the status texts
                            buildStatusText(currentActivity, 1, 3);
                            // With activity 1 the call above only sets both texts to the label,
                            // and its returned notification text is unused.
                            lastActivityText = activityText;
                        }
                        // Updated only after a change is handled, so deferred results never update
                        // it.
                        lastActivityType = currentType;
                        // Action 0 is left out because for that path uiHandler sends the broadcast
                        // when a ConnectTask reports.
                        if (broadcastEnabled && (action != 0)) {
                            Intent broadIntent = new Intent(BROADCAST_ACTION);
                            broadIntent.putExtra(ACTIVITY_EXTRA,activityText);
                            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                            broadcastManager.sendBroadcast(broadIntent);
                        }
                    } else {
                        // Repeats request no new interval, so after a change to bicycle or running
                        // the 5000 ms recheck rate keeps applying, and the fifth repeat comes
                        // about 25 s after the change.
                        unchangedCount ++;
                        // Only the exact fifth repeat matches, so the disable runs once per run of
                        // repeats: change to RUNNING sets 0, and five more RUNNING results reach
                        // 5.
                        if ((unchangedCount==5) && ((currentType == DetectedActivity.ON_BICYCLE) ||
                                (currentType == DetectedActivity.RUNNING)) && handsFreeConnected) {
                            // Still on a bicycle or running while connected: turn hands-free off
                            new Thread(new DisableTask()).start();
                            showNotification(currentActivity, buildStatusText(currentActivity, -1, 3));
                            lastActivityText = activityText;
                            // Restores the normal interval after the 5000 ms rechecks.
                            scheduleService(pollInterval);
                        }
                    }
                } else {
                    // Connecting still running, retry frequently till done.
                    shortRetry = true;
                    // The result itself is dropped; the next one is handled once the thread has
                    // ended.
                    scheduleService(5000);
                }
            } else {
                // Disconnect still running, retry frequently till done.
                shortRetry = true;
                scheduleService(5000);
            }
        } else {
            // Not an activity result: request activity updates.
            if (recognitionPermitted) {
                // Setting UNKNOWN makes the first result of any other type count as a change.
                lastActivityType = DetectedActivity.UNKNOWN;
                // Starts updates at 30000 ms whatever interval onCreate chose; it uses the same
                // PendingIntent as scheduleService, so later scheduleService calls change this
                // request's rate.
                ActivityRecognitionClient mgr = new ActivityRecognitionClient(this);
                PendingIntent recognitionIntent = PendingIntent.getService(this, 0, new Intent(this, StatusHandler.class), PendingIntent.FLAG_UPDATE_CURRENT);
                mgr.requestActivityUpdates(30000L,recognitionIntent);
            }
            else stopSelf();
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then runs again and reschedules.
        return START_STICKY;
    }

    /**
     * Id of the status notifications, kept apart from the foreground id 1.
     */
    private static final int LKEY = 2;
    /**
     * Results of the same type since the last change; reset to 0 on every change.
     */
    public int unchangedCount;

    /**
     * Set in onCreate from the API 29+ permission check, and always true below API 29.
     */
    public boolean recognitionPermitted;

    /**
     * Full status text: the label plus an optional Bluetooth message; sent as ACTIVITY_EXTRA in
     * the local broadcasts.
     */
    public static String activityText;
    public static String lastActivityText;
    /**
     * Action and extra of the local broadcast sent when broadcastEnabled is set.
     */
    private static final String BROADCAST_ACTION = "com.brinevex.android.ConnectorAd.BROADCAST_ACTION";
    private static final String ACTIVITY_EXTRA = "com.brinevex.android.ConnectorAd.ACTIVITY_EXTRA";

    // Sets the status texts and returns the text for the notification
    public final String buildStatusText(DetectedActivity currentActivity, int activity, int doneAction) {
        // activity picks the message: 0 reads doneAction as a ConnectTask result, -1 means
        // Bluetooth off, 1 or any other value leaves the label; under 0 a doneAction outside
        // -2..1, such as 2, also leaves the label. Example: label Car 80% with 0 and 1 sets
        // activityText to Car 80%, a newline and the connected text, and returns only the
        // connected text.
        String newToastText = activityLabel(currentActivity);
        activityText = newToastText;
        // Both texts start as the label; callers that want the full text in lastActivityText copy
        // activityText afterwards.
        lastActivityText = newToastText;

        switch (activity) {
            case (0): { // case only for BT states
                if (doneAction == -2) {
                    activityText = newToastText + ". \n" + getString(R.string.RF_Error);
                    newToastText = getString(R.string.RF_ErrorNotice);
                }
                else if (doneAction==-1) {
                    activityText = newToastText + ". \n" + getString(R.string.HF_Disconnected);
                    newToastText = getString(R.string.HF_Disconnected);
                }
                else if (doneAction==0) {
                    activityText = newToastText + ". \n" + getString(R.string.BTnoDevice);
                    newToastText = getString(R.string.BTnoDeviceNotice);
                }
                else if (doneAction==1) {
                    activityText = newToastText + ". \n" + getString(R.string.HF_Connected);
                    newToastText = getString(R.string.HF_Connected);
                }
            } break;
            case (-1): {    // Bluetooth turned off
                activityText = newToastText + ". \n" + getString(R.string.BToff);
                newToastText = getString(R.string.BToff);
            } break;
            case (1): // activity label only
            default: {}
        }
        return newToastText;
    }

    // Alarm that switches between normal and low polling speed.
    public void scheduleAlarm(long time, int interval) {
        // The action comes from the interval: 30000 gives SPEED_ACTION_NORMAL, anything else
        // SPEED_ACTION_LOW; request code 1 is shared with cancelAlarm, which must build the same
        // action to match.
        Intent alarmIntent = new Intent(this, RebootReceiver.class);
        alarmIntent.setAction((interval == 30000) ? "SPEED_ACTION_NORMAL" : "SPEED_ACTION_LOW");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // set() fires once and is not exact on newer Android; it does not repeat.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * speedAction is an interval value, mapped to the action as in scheduleAlarm; cancelling
     * matches on component, action and request code, not on extras.
     */
    public final void cancelAlarm(int speedAction) {
        final AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this,RebootReceiver.class);
        alarmIntent.setAction((speedAction == 30000) ? "SPEED_ACTION_NORMAL" : "SPEED_ACTION_LOW");
        if (alarmManager != null) {
            int requestID = 1;
            PendingIntent currentPendingIntent = PendingIntent.getBroadcast(appContext, requestID, alarmIntent, 0);
            alarmManager.cancel(currentPendingIntent);
        }
    }

    // Requests activity updates for this service at the given interval
    public final void scheduleService(int time) {
        PendingIntent recognitionIntent;
        ActivityRecognitionClient mgr = new ActivityRecognitionClient(this);
        // Request code 0 and this component make every call reuse one PendingIntent, so each call
        // changes the rate of the same request rather than adding another.
        recognitionIntent = PendingIntent.getService(this, 0, new Intent(this,StatusHandler.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.requestActivityUpdates(time,recognitionIntent);
    }

    /**
     * Posts or replaces the status notification under LKEY: the title is the activity label, the
     * body is text.
     */
    public final void showNotification(DetectedActivity currentActivity, String text) {
        Notification.Builder builder;
        NotificationManagerCompat notificationManager;
        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification
        if (SDK_INT>=26) {
            builder = new Notification.Builder(this,"ConnectorChannel");
            builder.setChannelId("ConnectorChannel");
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.ic_stat_sesicon);
            builder.setContentTitle(activityLabel(currentActivity));
            builder.setContentIntent(intent);
            builder.setLocalOnly(true);      // defaults to false
            builder.setShowWhen(true);
        }
        else {
            // Old notification format
            builder = new Notification.Builder(this);
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.ic_stat_sesicon);
            // Only the pre-26 path sets a sound; on API 26+ sound comes from the channel.
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setContentTitle(activityLabel(currentActivity));
            builder.setContentIntent(intent);
            if (SDK_INT>=20) builder.setLocalOnly(true); // default is false
            if (SDK_INT>=17) builder.setShowWhen(true);
        }

        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(LKEY, builder.build());
    }

    // Activity name followed by its confidence
    public final String activityLabel(DetectedActivity currentActivity) {
        String currentLabel;
        // Each label is followed by a space before the confidence.
        switch (currentActivity.getType()) {
            case DetectedActivity.IN_VEHICLE: {
                currentLabel = getString(R.string.Car).concat(" ");
                break;
            }
            case DetectedActivity.ON_FOOT: {
                currentLabel = getString(R.string.Stand).concat(" ");
                break;
            }
            case DetectedActivity.ON_BICYCLE: {
                currentLabel = getString(R.string.Bicycle).concat(" ");
                break;
            }
            case DetectedActivity.STILL: {
                currentLabel = getString(R.string.Still).concat(" ");
                break;
            }
            case DetectedActivity.WALKING: {
                currentLabel = getString(R.string.Walk).concat(" ");
                break;
            }
            case DetectedActivity.RUNNING: {
                currentLabel = getString(R.string.Run).concat(" ");
                break;
            }
            case DetectedActivity.TILTING: {
                currentLabel = getString(R.string.Tilt).concat(" ");
                break;
            }
            case DetectedActivity.UNKNOWN: {
                currentLabel = getString(R.string.Unknown).concat(" ");
                break;
            }
            default: {
                // Types without a label; a confidence of 40 gives " 40%".
                currentLabel = " ";
            }
        }
        // A confidence of 75 after "Still " gives "Still 75%".
        return currentLabel + currentActivity.getConfidence() + "%";
    }

    /**
     * Static, so it uses only the shared static socket and flags; it disables Bluetooth whether or
     * not a socket was open.
     */
    public static class DisableTask implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Lets onStartCommand see that a disable is under way and hold back results until it
            // ends.
            StatusHandler.disconnectThread = Thread.currentThread();

            BluetoothAdapter BT = BluetoothAdapter.getDefaultAdapter();
            BluetoothSocket pSocket = socket;
            if (pSocket!=null) {
                try {
                    pSocket.close();
                    socket = null;
                }
                catch (IOException ignored) {}
            }
            BT.disable();
            handsFreeConnected = false;
        }
    }
}
