package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinevex.android.ConnectorAd.MainActivity;

/**
 * Stateless cancel handler, shared through INSTANCE.
 */
public final class ExitCancelListener implements DialogInterface.OnCancelListener {

    public static final ExitCancelListener INSTANCE = new ExitCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Exit action.
        Intent serviceIntent = MainActivity.serviceIntent;
        // Cancelling the dialog ends the process the same way as ExitDialogClickListener.
        System.exit(0);
    }
}
