/*
 * Holds shared constants: a ParcelUuid parsed from a fixed string and a boxed Long hour limit of
 * 24.
 */
package app.ui.listeners;

import android.os.ParcelUuid;

public final class BluetoothConstants {
    public static final ParcelUuid HEADSET_UUID = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final Long MAX_DEVICE_AGE_HOURS = 24L;
}
