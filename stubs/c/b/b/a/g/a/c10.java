// Stand-in for the Google Mobile Ads adapter registry that Connector.onCreate sets up; it does nothing.
package c.b.b.a.g.a;

import android.content.Context;

public class c10 {
    public static c10 a;

    public void a(Context context, String applicationId) {
    }
}
