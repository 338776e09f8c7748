// Stand-in for Google Play services' client logging.
package c.b.b.a.c;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "Ads";

    public static void m3(String message) {
        Log.i(TAG, message);
    }

    public static void E3(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
