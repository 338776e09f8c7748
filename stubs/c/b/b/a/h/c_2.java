// Stand-in for Google Play services' detected activity: d() is its type (0 in a vehicle,
// 1 on a bicycle, 2 on foot, 3 still, 4 unknown, 5 tilting, 7 walking, 8 running), the field d
// its confidence in percent.
package c.b.b.a.h;

import android.os.Parcel;
import android.os.Parcelable;

public class c_2 implements Parcelable {
    private final int type;
    public final int d;

    public c_2(int type, int confidence) {
        this.type = type;
        this.d = confidence;
    }

    public int d() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(d);
    }

    public static final Creator<c_2> CREATOR = new Creator<c_2>() {
        @Override
        public c_2 createFromParcel(Parcel in) {
            return new c_2(in.readInt(), in.readInt());
        }

        @Override
        public c_2[] newArray(int size) {
            return new c_2[size];
        }
    };
}
