/*
 * Restarts the StatusHandler service from a button press: receivers are torn down, the running
 * service is stopped and its state reset, then receivers are registered again and the service is
 * started anew. The shared StatusHandler.busy flag guards the whole sequence, so a click while
 * busy is true does nothing.
 */
package app.ui.listeners;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.brinevex.android.ConnectorAd.MainActivity;
import com.brinevex.android.ConnectorAd.StatusHandler;
import com.brinevex.android.connector.R;

public final class StartServiceClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StartServiceClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!StatusHandler.busy) {
            StatusHandler.recognitionEnabled = true;
            // Receivers are removed before the stop and added again before the new start, so they
            // are not registered while the old service is being stopped.
            activity.unregisterReceivers();
            activity.stopService(new Intent(activity, StatusHandler.class));
            StatusHandler.handsFreeConnected = false;
            new Thread(new StatusHandler.DisableTask()).start();
            StatusHandler.activityText = activity.getString(R.string.defaultText);
            activity.registerReceivers();

            // Android O and later require foreground services to be started as such
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(MainActivity.serviceIntent);
            } else {
                activity.startService(MainActivity.serviceIntent);
            }

            activity.messageView.setText(StatusHandler.activityText);
            // Set only after the start call, so further clicks are ignored until busy is false
            // again.
            StatusHandler.busy = true;
            activity.updateButtons();
        }
    }
}
