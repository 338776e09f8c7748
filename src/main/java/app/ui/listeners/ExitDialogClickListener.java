/*
 * Ends the whole process with exit status 0 on a click in the dialog, whatever button index
 * arrives; INSTANCE is a shared stateless singleton.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    public static final ExitDialogClickListener INSTANCE = new ExitDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        System.exit(0);
    }
}
