/*
 * On click, clears the shared hands-free flag, starts StatusHandler.DisableTask on a new thread,
 * and shows StatusHandler.lastActivityText. The text is read right after the thread starts,
 * without waiting for the task to finish.
 */
package app.ui.listeners;

import android.view.View;

import com.brinevex.android.ConnectorAd.MainActivity;
import com.brinevex.android.ConnectorAd.StatusHandler;

public final class RestartClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RestartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        StatusHandler.handsFreeConnected = false;
        new Thread(new StatusHandler.DisableTask()).start();
        activity.messageView.setText(StatusHandler.lastActivityText);
    }
}
