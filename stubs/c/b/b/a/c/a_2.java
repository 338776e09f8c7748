// Stand-in for Google Play services' client utilities: logging, and rebuilding a Parcelable from
// the bytes it was written to.
package c.b.b.a.c;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public final class a_2 {
    private static final String TAG = "Ads";

    public static void m3(String message) {
        Log.i(TAG, message);
    }

    public static void E3(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static <T> T v(byte[] bytes, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
