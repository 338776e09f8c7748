/*
 * Exercises MainActivity. Launch creates the notification channel. The buttons and the started
 * service follow StatusHandler's static flags and the activity recognition permission. Start, stop
 * and restart start and stop the StatusHandler service, and status text arrives through local
 * broadcasts. The Bluetooth button follows adapter state broadcasts. Interstitials are limited to
 * one per three minutes, and the menu starts the other screens. ShadowApplication queues every
 * service start and stop, and each getNext call takes one entry, so checks must read them in the
 * order they happened.
 */
package com.brinevex.android.ConnectorAd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.listeners.RestartClickListener;

import com.brinevex.android.connector.R;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.brinevex.android.ConnectorAd.AppState.idle;
import static com.brinevex.android.ConnectorAd.AppState.sendBluetoothState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the action and extra of the local broadcast that the main screen turns into
     * messageView text; they must match the values the app uses.
     */
    static final String STATUS = "com.brinevex.android.ConnectorAd.BROADCAST_ACTION";
    static final String STATUS_TEXT = "com.brinevex.android.ConnectorAd.ACTIVITY_EXTRA";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);

    @Before
    public void setUp() {
        AppState.reset();
        system.grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void sendStatus(String text) {
        // LocalBroadcastManager delivers on the main looper, so the text changes only after
        // idle().
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(STATUS).putExtra(STATUS_TEXT, text));
        idle();
    }

    private static String dialogText(AlertDialog dialog) {
        // The app's dialogs put their message in a custom title TextView, not in the message
        // field, so that is where the text is read.
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    private boolean startsService(Intent started) {
        // The null check matters because getNext... returns null when nothing is queued. This lets
        // asserts read a missing start as false.
        return started != null && StatusHandler.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void launchMakesTheNotificationChannel() {
        // No screen is launched in this method, so the channel already exists once the application
        // is created.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("ConnectorChannel");
        assertEquals(app.getString(R.string.channel_name), channel.getName().toString());
        assertEquals(app.getString(R.string.channel_description), channel.getDescription());
    }

    @Test
    public void mainScreenIsDrawnFromTheSavedState() {
        MainActivity screen = launch();
        // With the reset defaults (recognition on, not busy), the screen offers Stop and Restart
        // and starts the service at launch.
        assertEquals(app.getString(R.string.defaultText), screen.messageView.getText().toString());
        assertFalse(screen.startButton.isEnabled());
        assertTrue(screen.stopButton.isEnabled());
        assertTrue(screen.restartButton.isEnabled());
        assertTrue(startsService(system.getNextStartedService()));

        // The flags are read when a screen is created, so they are changed before the second
        // launch.
        StatusHandler.recognitionEnabled = false;
        StatusHandler.busy = true;
        screen = launch();
        assertTrue(screen.startButton.isEnabled());
        assertFalse(screen.stopButton.isEnabled());
        assertFalse(screen.restartButton.isEnabled());
        assertNull(system.getNextStartedService());
    }

    @Test
    public void activityRecognitionIsAskedForAndItsAnswerFollowed() {
        system.denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity screen = launch();
        // With the permission denied, launch asks for it and starts nothing until an answer comes.
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(system.getNextStartedService());

        String[] asked = {Manifest.permission.ACTIVITY_RECOGNITION};
        // A granted answer starts the service, sets the flag and switches the buttons to running.
        screen.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(startsService(system.getNextStartedService()));
        assertTrue(StatusHandler.recognitionEnabled);
        assertTrue(screen.stopButton.isEnabled());

        // A denial stops the service, sets the flag off and explains why in a dialog.
        screen.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(startsService(system.getNextStoppedService()));
        assertEquals(app.getString(R.string.no_AR_permission), dialogText(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(StatusHandler.recognitionEnabled);
        assertTrue(screen.startButton.isEnabled());

        StatusHandler.recognitionEnabled = true;
        // Empty permission and result arrays are treated like a denial, so the flag set just above
        // is cleared again.
        screen.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(startsService(system.getNextStoppedService()));
        assertFalse(StatusHandler.recognitionEnabled);
    }

    @Test
    public void phoneWithoutBluetoothIsWarned() {
        // When Bluetooth is not supported, launch shows the warning dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch();
        assertEquals(app.getString(R.string.warningMessage), dialogText(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void startAndStopToggleTheService() {
        StatusHandler.recognitionEnabled = false;
        MainActivity screen = launch();
        screen.startButton.performClick();
        assertTrue(startsService(system.getNextStartedService()));
        assertFalse(screen.startButton.isEnabled());
        assertTrue(screen.stopButton.isEnabled());
        // While the service runs, each status broadcast replaces the message text.
        sendStatus("Still 80%");
        assertEquals("Still 80%", screen.messageView.getText().toString());

        screen.stopButton.performClick();
        assertTrue(startsService(system.getNextStoppedService()));
        assertTrue(screen.startButton.isEnabled());
        assertFalse(screen.stopButton.isEnabled());
        // Once stopped, the screen keeps the stopped text even when a late status broadcast
        // arrives.
        sendStatus("Walking 70%");
        assertEquals(app.getString(R.string.stopped), screen.messageView.getText().toString());
    }

    @Test
    public void restartRestartsTheServiceAndWaitsForTheNextStatus() throws InterruptedException {
        MainActivity screen = launch();
        // Clearing the start made at launch leaves only the restart's own start and stop in the
        // queue.
        system.clearStartedServices();
        // The preset text shows that restart puts back the default text.
        screen.messageView.setText("Still 80%");
        screen.restartButton.performClick();
        // Restart works through a disconnect worker thread, so its stop, start and screen updates
        // exist only after the worker is joined and its posts have run.
        AppState.awaitWorker(false);
        assertTrue(startsService(system.getNextStoppedService()));
        assertTrue(startsService(system.getNextStartedService()));
        assertEquals(app.getString(R.string.defaultText), screen.messageView.getText().toString());
        assertFalse(screen.restartButton.isEnabled());

        // Restart stays disabled until the next status arrives, so a second click starts nothing.
        screen.restartButton.performClick();
        assertNull(system.getNextStartedService());

        sendStatus("In a vehicle 90%");
        assertEquals("In a vehicle 90%", screen.messageView.getText().toString());
        assertTrue(screen.restartButton.isEnabled());
    }

    @Test
    public void bluetoothButtonTurnsBluetoothOffAndFollowsItsState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth must be on before launch for the button to start enabled.
        adapter.enable();
        MainActivity screen = launch();
        assertTrue(screen.bluetoothButton.isEnabled());
        screen.bluetoothButton.performClick();
        assertFalse(adapter.isEnabled());
        assertFalse(screen.bluetoothButton.isEnabled());

        // The button follows state broadcasts: STATE_ON enables it and STATE_TURNING_OFF disables
        // it.
        sendBluetoothState(BluetoothAdapter.STATE_ON);
        assertTrue(screen.bluetoothButton.isEnabled());
        sendBluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(screen.bluetoothButton.isEnabled());
    }

    /** An adapter that refuses to turn off. */
    @Implements(BluetoothAdapter.class)
    public static class StuckBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean disable() {
            return false;
        }
    }

    @Test
    @Config(shadows = StuckBluetoothAdapter.class)
    public void failingToTurnBluetoothOffShowsTheError() {
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity screen = launch();
        screen.bluetoothButton.performClick();
        assertEquals(app.getString(R.string.bluetooth_error), dialogText(ShadowAlertDialog.getLatestAlertDialog()));
        // After the failed attempt the adapter is still on, so the button stays enabled.
        assertTrue(screen.bluetoothButton.isEnabled());
    }

    @Test
    public void interstitialShowsAtMostOnceInThreeMinutes() {
        MainActivity screen = launch();
        // The first interstitial is already showing after launch.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        AdManagerInterstitialAd shown = screen.interstitialAd;

        ad.dismiss();
        idle();
        // Dismissing the first ad does not show another right away.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Three minutes after the first showed, the next is loaded and shown.
        MainActivity.lastAdShownTime -= 180000;
        // Moving lastAdShownTime back 180000 ms, which is three minutes, makes the gap pass at
        // once. Four minutes of looper time then run the delayed work that loads and shows the
        // next ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // A new ad object has taken the first one's place.
        assertNotSame(shown, screen.interstitialAd);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Another within three minutes is held back.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ShowInt"));
        // The "ShowInt" request is refused because the last show was less than three minutes ago.
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuOpensDeviceChoiceHelpAndStore() {
        MainActivity screen = launch();
        Toolbar bar = screen.findViewById(androidx.appcompat.R.id.action_bar);

        // Each menu item starts one activity, and getNextStartedActivity takes them in order.
        bar.getMenu().performIdentifierAction(R.id.help, 0);
        assertEquals(HelpScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        bar.getMenu().performIdentifierAction(R.id.buy, 0);
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The buy item opens the store with a VIEW intent on a market URI.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brinevex.android.Connector", store.getDataString());

        bar.getMenu().performIdentifierAction(R.id.select, 0);
        assertEquals(DeviceSelectScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartClickListenerTurnsHandsFreeOffAndShowsTheLastStatus() throws InterruptedException {
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity screen = launch();
        // These statics are set as if a hands-free link were up and a status had already arrived;
        // the listener is then called directly, without the button's own wiring.
        StatusHandler.handsFreeConnected = true;
        StatusHandler.lastActivityText = "Walking 70%";
        new RestartClickListener(screen).onClick(screen.restartButton);
        // The listener's disconnect worker clears the hands-free flag and turns Bluetooth off. The
        // screen then shows the last known status instead of the default text.
        AppState.awaitWorker(false);
        assertFalse(StatusHandler.handsFreeConnected);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("Walking 70%", screen.messageView.getText().toString());
    }
}
