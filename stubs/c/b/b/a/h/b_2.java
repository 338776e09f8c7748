// Stand-in for Google Play services' activity recognition client. Google Play services can't run
// here: each request for activity updates is kept in `requests` (its PendingIntent and interval in
// milliseconds), where the caller that plays Google Play services reads it and sends results
// through the PendingIntent. A removal drops the request.
package c.b.b.a.h;

import android.app.PendingIntent;
import android.content.Context;

import c.b.b.a.d.l.l.l;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {
    public static final Map<PendingIntent, Long> requests = new LinkedHashMap<>();

    public b_2(Context context) {
    }

    // A later request through the same PendingIntent replaces the earlier one.
    public void c(long intervalMillis, PendingIntent callbackIntent) {
        requests.put(callbackIntent, intervalMillis);
    }

    // Runs a call, such as the removal of updates, on this client.
    public void b(int methodType, l call) {
        call.call.run();
    }
}
