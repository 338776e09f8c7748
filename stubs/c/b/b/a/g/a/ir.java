// Stand-in for the Google Mobile Ads feature flags: a(Context) loads them, a(flag) reads one.
package c.b.b.a.g.a;

import android.content.Context;

public class ir {
    // Whether the SDK's initialization functionality is available.
    public static final ar<Boolean> c3 = new ar<>(true);

    public static void a(Context context) {
    }

    public <T> T a(ar<T> flag) {
        return flag.value;
    }
}
