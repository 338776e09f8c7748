// Stand-in for Google Play services' call that removes the activity updates of a PendingIntent.
package c.b.b.a.h;

import android.app.PendingIntent;

public class v implements Runnable {
    private final PendingIntent callbackIntent;

    public v(PendingIntent callbackIntent) {
        this.callbackIntent = callbackIntent;
    }

    @Override
    public void run() {
        b_2.requests.remove(callbackIntent);
    }
}
