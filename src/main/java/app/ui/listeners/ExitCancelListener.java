/*
 * Ends the whole process with exit status 0 when a dialog is cancelled; the stateless singleton
 * INSTANCE can be shared by any dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class ExitCancelListener implements DialogInterface.OnCancelListener {

    public static final ExitCancelListener INSTANCE = new ExitCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        System.exit(0);
    }
}
