/*
 * Replaces Play services' activity recognition calls with a record in a static map. Each call is
 * answered with an already successful Task, so the app never waits on a service that is not there.
 */
package com.brinevex.android.ConnectorAd;

import android.app.PendingIntent;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays Google Play services, which can't run here, for the app's activity recognition client:
 * each request for activity updates is kept in {@link #requests} (its PendingIntent and interval in
 * milliseconds), where a test reads it and sends results through the PendingIntent. A later request
 * through the same PendingIntent replaces the earlier one; a removal drops it.
 */
@Implements(ActivityRecognitionClient.class)
public class PlayServices {
    /**
     * Insertion order is kept, so iterator().next() gives the oldest request. AppState.reset
     * clears the map between tests.
     */
    static final Map<PendingIntent, Long> requests = new LinkedHashMap<>();

    @Implementation
    protected Task<Void> requestActivityUpdates(long intervalMillis, PendingIntent callbackIntent) {
        // A PendingIntent that is already a key gets its interval replaced in the same position,
        // not a second entry.
        requests.put(callbackIntent, intervalMillis);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        // Removing a PendingIntent that was never requested leaves the map unchanged.
        requests.remove(callbackIntent);
        return Tasks.forResult(null);
    }
}
