/*
 * Checks how a hands-free device is chosen. The main screen's menu opens DeviceSelectScreen, which
 * fills DeviceSelect's static name and address arrays from the bonded devices, turning Bluetooth
 * on first if needed and off again afterwards. It then starts SingleSet, whose list dialog writes
 * the pick to default SharedPreferences. Robolectric does not start activities itself, so each
 * started intent is taken from the shadow and built by hand. idle() runs the work each step posts
 * to the main looper. The help screen's text and ads are covered here too.
 */
package com.brinevex.android.ConnectorAd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brinevex.android.connector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static com.brinevex.android.ConnectorAd.AppState.idle;
import static com.brinevex.android.ConnectorAd.AppState.sendBluetoothState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceChoiceTest {
    /**
     * The only bonded device's address. It is expected both in DeviceSelect.deviceAddresses and in
     * the stored preference.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * This is the same default store the app writes the device key and "deviceDate" to.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity mainScreen;

    @Before
    public void setUp() {
        AppState.reset();
        // Granting this lets the main screen's launch go past the activity recognition request.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        BluetoothDevice carKit = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(carKit).setName("Car kit");
        // A single bonded device makes the list exactly "Car kit" followed by the no-device entry.
        shadowOf(adapter).setBondedDevices(Collections.singleton(carKit));
        // The main screen stays alive behind the later screens, which is where the snackbar check
        // finds it.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks "select device" in the main screen's menu and opens the screen it starts. */
    private DeviceSelectScreen openDeviceChoice() {
        Toolbar bar = mainScreen.findViewById(androidx.appcompat.R.id.action_bar);
        // performIdentifierAction runs the same handler as tapping the menu item.
        bar.getMenu().performIdentifierAction(R.id.select, 0);
        return Robolectric.buildActivity(DeviceSelectScreen.class, shadowOf(mainScreen).getNextStartedActivity()).setup().get();
    }

    /** Opens the device list that the choice screen started; its dialog opens by itself. */
    private ActivityController<SingleSet> openDeviceList(DeviceSelectScreen choice) {
        Intent started = shadowOf(choice).getNextStartedActivity();
        // Checking the component guards against building SingleSet from some other started intent.
        assertEquals(SingleSet.class.getName(), started.getComponent().getClassName());
        ActivityController<SingleSet> list = Robolectric.buildActivity(SingleSet.class, started).setup();
        // The list's dialog is posted during setup, so the looper must run before callers look it
        // up.
        idle();
        return list;
    }

    @Test
    public void chosenDeviceIsStoredWhenBluetoothIsOn() {
        adapter.enable();
        DeviceSelectScreen choice = openDeviceChoice();
        // With Bluetooth already on, the choice screen fills the arrays and finishes at once.
        assertTrue(choice.isFinishing());
        assertArrayEquals(new CharSequence[] {"Car kit", app.getString(R.string.No_Device)}, DeviceSelect.deviceNames);
        // The no-device entry is paired with the address "None", the value stored when no device
        // is chosen.
        assertArrayEquals(new CharSequence[] {ADDRESS, "None"}, DeviceSelect.deviceAddresses);

        ActivityController<SingleSet> list = openDeviceList(choice);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Car kit", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals(ADDRESS, preferences.getString(app.getString(R.string.deviceKey), null));
        // The choice time is stored next to the address; StatusHandlerTest uses "deviceDate" to
        // judge how old a choice is.
        assertTrue(preferences.contains("deviceDate"));
        assertTrue(list.get().isFinishing());
        // Bluetooth was on before the choice, so it is left on.
        assertTrue(adapter.isEnabled());
        // The interstitial loaded while the list was open shows as the list goes.
        assertNotNull(list.get().interstitialAd);
        // The interstitial shows when the list pauses. It is a plain Dialog, which tells it apart
        // from the list's AlertDialog.
        list.pause();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void bluetoothIsTurnedOnForTheListAndOffAgain() {
        DeviceSelectScreen choice = openDeviceChoice();
        // Bluetooth starts off here, so opening the choice turns it on, and the screen waits for
        // STATE_ON before reading devices.
        assertTrue(adapter.isEnabled());
        assertFalse(choice.isFinishing());

        sendBluetoothState(BluetoothAdapter.STATE_ON);
        // After the devices are read, Bluetooth is turned off again because the choice screen was
        // the one that turned it on.
        assertFalse(adapter.isEnabled());
        assertTrue(choice.isFinishing());
        assertArrayEquals(new CharSequence[] {ADDRESS, "None"}, DeviceSelect.deviceAddresses);
        openDeviceList(choice);
        // Item 1 is the no-device entry, so "None" is stored as the address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("None", preferences.getString(app.getString(R.string.deviceKey), null));
    }

    @Test
    public void cancellingStoresOnlyTheTime() {
        adapter.enable();
        SingleSet list = openDeviceList(openDeviceChoice()).get();
        // Cancelling stores no address but still records the time, and it closes the list.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertNull(preferences.getString(app.getString(R.string.deviceKey), null));
        assertTrue(preferences.contains("deviceDate"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void bluetoothErrorShowsOnTheMainScreen() {
        DeviceSelectScreen choice = openDeviceChoice();
        // An ERROR state ends the choice screen; the error is reported in a snackbar on the main
        // screen.
        sendBluetoothState(BluetoothAdapter.ERROR);
        assertTrue(choice.isFinishing());
        TextView snackbar = mainScreen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals(app.getString(R.string.bluetooth_error), snackbar.getText().toString());
    }

    @Test
    public void helpScreenShowsItsTextBannerAndInterstitial() {
        ActivityController<HelpScreen> help = Robolectric.buildActivity(HelpScreen.class).setup();
        idle();
        // The help text is the first child of the layout that holds the banner.
        TextView text = (TextView) ((android.view.ViewGroup) help.get().findViewById(R.id.adView).getParent()).getChildAt(0);
        assertEquals(app.getString(R.string.helpText), text.getText().toString());
        assertTrue(help.get().findViewById(R.id.adView).isShown());
        // Recording the latest dialog before the pause proves that the pause showed a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        help.pause();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }
}
