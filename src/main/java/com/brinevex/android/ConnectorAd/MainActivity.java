/*
 * Main screen that starts and stops the StatusHandler service, mirrors the Bluetooth adapter state
 * on a button, and shows a banner and interstitial ads. onCreate restarts the service when
 * StatusHandler.recognitionEnabled is set and the activity-recognition permission is held;
 * otherwise it asks for the permission, and onRequestPermissionsResult makes the choice. Static
 * fields on StatusHandler (recognitionEnabled, busy, activityText, broadcastEnabled) carry the
 * service state between screens, and updateButtons and toggleService paint the buttons from them.
 * AdStatusReceiver is registered in onStart and removed in onStop. It handles both the service's
 * status text and the "ShowInt" broadcast, which shows a loaded interstitial at most once every
 * three minutes.
 */
package com.brinevex.android.ConnectorAd;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.listeners.RefreshClickListener;
import app.ui.listeners.ReloadClickListener;
import app.ui.listeners.StartServiceClickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.brinevex.android.connector.R;

public class MainActivity extends AppCompatActivity {
    public Button startButton, stopButton, restartButton, bluetoothButton;
    public TextView messageView;
    /**
     * Created in onCreate and passed to LocalBroadcastManager by registerReceivers and
     * unregisterReceivers, so neither may run before onCreate.
     */
    public AdStatusReceiver adStatusReceiver;
    /**
     * Null until the device-select menu item is first chosen; replaced each time that item is
     * chosen.
     */
    public BroadcastReceiver errorReceiver;
    /**
     * Set by adLoadCallback when a load succeeds, and cleared on a failed load or after the ad is
     * dismissed.
     */
    public AdManagerInterstitialAd interstitialAd;
    public AdManagerInterstitialAdLoadCallback adLoadCallback;
    public FullScreenContentCallback interstitialCallback;
    /**
     * Static and set in onCreate; toggleService starts the service with it, so it needs onCreate
     * to have run once.
     */
    public static Intent serviceIntent;
    /**
     * Static wall-clock time in ms of the last interstitial shown. It starts at 0, so the first
     * ShowInt always passes the three-minute gate.
     */
    public static long lastAdShownTime;
    public Activity hostActivity;

    /**
     * Registered in onStart and removed in onStop. The button stays enabled and blue only while
     * the adapter reports STATE_ON; turning on, turning off and error states all grey it out.
     */
    public final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which falls to the grey branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    bluetoothButton.setEnabled(true);
                    bluetoothButton.setBackgroundColor(getResources().getColor(R.color.blueTooth));
                } else {
                    bluetoothButton.setEnabled(false);
                    bluetoothButton.setBackgroundColor(getResources().getColor(R.color.colorGrayBlue));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any branch, so toggleService can use it even when no adapter exists.
        serviceIntent = new Intent(this, StatusHandler.class);
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = false;
        // With no adapter the error dialog is shown, the service is not started here, and
        // bluetoothOn stays false, so the button starts disabled.
        if (btAdapter == null) {
            showErrorDialog(R.string.warningMessage);
        } else if (Build.VERSION.SDK_INT >= 29 &&
                ContextCompat.checkSelfPermission(this, permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            final String[] permissions = {permission.ACTIVITY_RECOGNITION};
            // Request code 0 is the one onRequestPermissionsResult checks before starting or
            // stopping the service.
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            final Intent intent = new Intent(MainActivity.this, StatusHandler.class);      // (re)start activity recognition
            // Restarts only if the static flag says recognition was on, so a stopped service stays
            // stopped.
            if (StatusHandler.recognitionEnabled) {
                // From API 26 the service is started as a foreground service.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
            // Read only in this branch. After a permission request the button starts disabled even
            // if Bluetooth is on, until a state-change broadcast arrives.
            bluetoothOn = btAdapter.isEnabled();
        }
        // The view fields are filled only after the content view is set. bluetoothStateReceiver,
        // updateButtons and the listeners all depend on them.
        setContentView(R.layout.activity_main);
        adStatusReceiver = new AdStatusReceiver();
        messageView = findViewById(R.id.textMessage);
        startButton = findViewById(R.id.StartButton);
        stopButton = findViewById(R.id.StopButton);
        restartButton = findViewById(R.id.restartButton);
        bluetoothButton = findViewById(R.id.stopBT);

        startButton.setOnClickListener(new RefreshClickListener(this));
        stopButton.setOnClickListener(new ReloadClickListener(this));
        restartButton.setOnClickListener(new StartServiceClickListener(this));
        // The button's starting look comes from the adapter read above; later changes arrive
        // through bluetoothStateReceiver.
        bluetoothButton.setEnabled(bluetoothOn);
        bluetoothButton.setBackgroundColor(bluetoothOn?getResources().getColor(R.color.blueTooth):
                getResources().getColor(R.color.colorGrayBlue));

        // A tap tries to turn Bluetooth off. On success the button greys at once, without waiting
        // for the state broadcast. If disable() returns false, the bluetooth_error dialog is
        // shown. With no adapter the tap does nothing.
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    if (adapter.disable()) {
                        bluetoothButton.setEnabled(false);
                        bluetoothButton.setBackgroundColor(getResources().getColor(R.color.colorGrayBlue));
                    } else {
                        showErrorDialog(R.string.bluetooth_error);
                    }
                }
            }
        });
        // Paints the buttons from the static flags, which may hold values from an earlier screen
        // in the same process.
        updateButtons();
        if (StatusHandler.activityText == null) {                 // first time setup
            StatusHandler.activityText = getString(R.string.defaultText);
        }
        final AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // The banner ad loads independently of the interstitial flow below.
        mAdView.loadAd(adRequest);
        getIntent().getStringExtra("IntAd");
        // Kept as a field so the delayed reload and AdStatusReceiver can pass the activity to the
        // ads library from inside callbacks.
        hostActivity = this;
        final AdManagerAdRequest adRequestIA = new AdManagerAdRequest.Builder().build();
        final Activity thisActivity = this;
        // A load error drops any held ad. A loaded ad is stored and "ShowInt" is broadcast,
        // leaving AdStatusReceiver to decide whether to show it.
        adLoadCallback = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError interstitialAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                interstitialAd = ad;
                LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(new Intent("ShowInt"));
            }
        };
        // When the ad is dismissed, it is dropped. Another is requested with the same request and
        // callback once three minutes have passed since it was shown, so its "ShowInt" gets past
        // the three-minute gate.
        interstitialCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                // The delay is the time left until three minutes after lastAdShownTime, plus 1 ms.
                // For example, shown at 1,000,000 ms and dismissed at 1,030,000 ms gives 1,000,000
                // + 180,000 − 1,030,000 + 1 = 150,001 ms. Posting on a view runs the reload on the
                // main thread.
                messageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdManagerInterstitialAd.load(hostActivity, "ca-app-pub-0000000000000000/0000000001",
                                adRequestIA, adLoadCallback);
                    }
                }, lastAdShownTime + 180 * 1000 - System.currentTimeMillis() + 1);
            }
        };
        // First interstitial load. Its onAdLoaded sends ShowInt, which takes effect only while
        // AdStatusReceiver is registered.
        AdManagerInterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000001",
                adRequestIA, adLoadCallback);
     }

    @Override
    public void onStart() {
        super.onStart();
        // Registers AdStatusReceiver and sets StatusHandler.broadcastEnabled, so status and
        // ShowInt broadcasts reach this screen while it is visible.
        registerReceivers();
        // Shows the text held in the static field, because status broadcasts sent while the screen
        // was stopped were not received.
        messageView.setText(StatusHandler.activityText);
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // A system broadcast, so it is registered on the context rather than with
        // LocalBroadcastManager.
        registerReceiver(bluetoothStateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: both receivers registered there are removed here, and
        // broadcastEnabled goes false.
        unregisterReceivers();
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The device choice's error receiver is still registered if no error came.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Three items are handled. Each builds the intent that is started at the end of the
        // method.
        if (item.getItemId() == R.id.select) {
            final IntentFilter filter = new IntentFilter ("com.brinevex.android.ConnectorAdERROR_MSG");
            // One-shot receiver: it removes itself after showing the snackbar. It is registered
            // just before DeviceSelectScreen opens, so an error broadcast while that screen is up
            // is shown here. The one from an earlier choice is removed first.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
            errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent instance) {
                    // The snackbar is anchored to the Bluetooth button, and its background and
                    // text colours are set by hand on its view and text view.
                    final Snackbar snackbar = Snackbar.make(bluetoothButton, getString(R.string.bluetooth_error), Snackbar.LENGTH_LONG);
                    snackbar.setAnchorView(bluetoothButton);
                    snackbar.getView().setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPaper)));
                    final int txtColour = getResources().getColor(R.color.colorPrimary);
                    ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setTextColor(txtColour);
                    snackbar.show();
                    LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(errorReceiver);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, filter);
            i = new Intent(this, DeviceSelectScreen.class);
        } else if (item.getItemId() == R.id.help) {
            i = new Intent(this, HelpScreen.class);
        } else if (item.getItemId() == R.id.buy) {
            i = new Intent(Intent.ACTION_VIEW);
            // A market: URI opens the app's store listing in whatever app handles it.
            i.setData(Uri.parse("market://details?id=com.brinevex.android.Connector"));
        } else {
            // Returning false leaves unknown items to the default handling.
            return false;
        }
        startActivity(i);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the activity-recognition request made in onCreate.
        if (requestCode == 0) {
            final Intent i = new Intent(MainActivity.this, StatusHandler.class);
            // An empty grantResults, which is what an interrupted request returns, counts as
            // denied.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(i);
                } else {
                    startService(i);
                }
                // The flag is set so a later onCreate restarts the service and updateButtons shows
                // it as running.
                StatusHandler.recognitionEnabled = true;
            } else {               // permission has been denied.  stop any existing service
                stopService(i) ;
                showErrorDialog(R.string.no_AR_permission);
                StatusHandler.recognitionEnabled = false;
            }
            // Repaints the start and stop buttons from the flag just set.
            updateButtons();
        }
    }

    /**
     * Flips recognition from the static flag. Turning it on starts the service, registers
     * AdStatusReceiver and shows the current text. Turning it off removes the receiver, stops the
     * service and shows the stopped text. The button colours match the ones updateButtons uses for
     * the same state.
     */
    public void toggleService() {
        if (!StatusHandler.recognitionEnabled) {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            registerReceivers();
            startButton.setEnabled(false);
            startButton.setBackgroundColor(getResources().getColor(R.color.darkGreen));
            stopButton.setEnabled(true);
            stopButton.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            messageView.setText(StatusHandler.activityText);
            StatusHandler.recognitionEnabled = true;
        } else {
            // The receiver is removed before the service stops, so any late status broadcast is
            // not shown over the stopped text.
            unregisterReceivers();
            StatusHandler.recognitionEnabled = false;
            stopService(new Intent(this, StatusHandler.class));
            stopButton.setEnabled(false);
            stopButton.setBackgroundColor(getResources().getColor(R.color.darkGreen));
            startButton.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            startButton.setEnabled(true);
            messageView.setText(R.string.stopped);
        }
    }

    /**
     * A single receiver takes both the service's status action and ShowInt. Called from onStart
     * and toggleService.
     */
    public final void registerReceivers() {
        final IntentFilter filter = new IntentFilter("com.brinevex.android.ConnectorAd.BROADCAST_ACTION");
        filter.addAction("ShowInt");
        LocalBroadcastManager.getInstance(this).registerReceiver(adStatusReceiver, filter);
        StatusHandler.broadcastEnabled = true;
    }

    public final void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adStatusReceiver);
        StatusHandler.broadcastEnabled = false;
    }

    /**
     * Only one of start and stop is enabled at a time, and the disabled one is dark green. The
     * restart button is disabled and dark red while StatusHandler.busy is set; AdStatusReceiver
     * clears that flag when a status broadcast arrives.
     */
    public final void updateButtons() {
        if (StatusHandler.recognitionEnabled) {
            startButton.setEnabled(false);
            startButton.setBackgroundColor(getResources().getColor(R.color.darkGreen));
            stopButton.setEnabled(true);
            stopButton.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        } else {
            stopButton.setEnabled(false);
            stopButton.setBackgroundColor(getResources().getColor(R.color.darkGreen));
            startButton.setEnabled(true);
            startButton.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        }
        if (StatusHandler.busy) {
            restartButton.setEnabled(false);
            restartButton.setBackgroundColor(getResources().getColor(R.color.darkRed));
        } else {
            restartButton.setEnabled(true);
            restartButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Shows a cancellable dialog whose custom title view carries the message; both cancel and OK
     * just dismiss it.
     */
    public final void showErrorDialog(final int errorMessage) {
        final DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
        final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        final TextView noPermission = new TextView(this);
        noPermission.layout(20, 20, 20, 20);
        noPermission.setPadding(10, 40, 10, 0);
        noPermission.setGravity(Gravity.CENTER_HORIZONTAL);
        noPermission.setTextSize(18);
        noPermission.setTextColor(getResources().getColor(R.color.colorAccent));
        // errorMessage is a string resource id, so setText resolves it.
        noPermission.setText(errorMessage);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(noPermission);
        builder.setCancelable(true);
        builder.setOnCancelListener(cancel);
        builder.setPositiveButton(R.string.okButtonText, click);

        final AlertDialog alert = builder.create();
        // getButton returns the button only once the dialog is shown, so its colour is set
        // afterwards.
        alert.show();
        final Button text = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        text.setTextColor(getResources().getColor(R.color.colorDropdownMenu));
        // Also applied after show(), once the dialog has a window.
        alert.getWindow().setBackgroundDrawableResource(R.color.colorPaper);
    }

    /**
     * Handles both actions from registerReceivers. A status broadcast shows its text extra,
     * re-enables the restart button and clears StatusHandler.busy.
     */
    public class AdStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.brinevex.android.ConnectorAd.BROADCAST_ACTION".equals(action)) {
                messageView.setText(intent.getStringExtra("com.brinevex.android.ConnectorAd.ACTIVITY_EXTRA"));
                restartButton.setEnabled(true);
                restartButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                StatusHandler.busy = false;
            }  if ("ShowInt".equals(action)) {
                //Show interstitialAd
                interstitialAd.setFullScreenContentCallback(interstitialCallback);
                // For example, last shown at 0 ms and now 200,000 ms: 200,000 > 180,000, so the ad
                // shows. At 150,000 ms it is skipped and the ad stays held.
                long now = System.currentTimeMillis();
                if (now - lastAdShownTime >  (180* 1000)) { // at most one interstitial every three minutes
                    interstitialAd.show(hostActivity);
                    // Updated only when an ad is shown, so skipped broadcasts do not push the
                    // window back.
                    lastAdShownTime = now;
                }
            }
        }
    }
}
