// Stand-in for Google Play services' activity recognition result: the detected activities, most
// probable first. An intent carries one under EXTRA_ACTIVITY_RESULT, as the object or as the bytes
// it writes to a Parcel, or a list of them under EXTRA_ACTIVITY_RESULT_LIST.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import c.b.b.a.h.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityRecognitionResult implements Parcelable {
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";
    public static final String EXTRA_ACTIVITY_RESULT_LIST = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT_LIST";

    public final List<c_2> c_4;

    public ActivityRecognitionResult(List<c_2> activities) {
        c_4 = new ArrayList<>(activities);
        Collections.sort(c_4, new Comparator<c_2>() {
            @Override
            public int compare(c_2 first, c_2 second) {
                return second.d - first.d;
            }
        });
    }

    // Whether the intent carries a result; a sticky service is restarted with a null intent.
    public static boolean d(Intent intent) {
        return intent != null && (intent.hasExtra(EXTRA_ACTIVITY_RESULT) || intent.hasExtra(EXTRA_ACTIVITY_RESULT_LIST));
    }

    // The results the intent carries as a list, or null.
    public static List<ActivityRecognitionResult> l(Intent intent) {
        return intent.getParcelableArrayListExtra(EXTRA_ACTIVITY_RESULT_LIST);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(c_4);
    }

    public static final Creator<ActivityRecognitionResult> CREATOR = new Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel in) {
            return new ActivityRecognitionResult(in.createTypedArrayList(c_2.CREATOR));
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
            return new ActivityRecognitionResult[size];
        }
    };
}
