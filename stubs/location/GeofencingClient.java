// Stand-in for the location client library's geofencing client and the platform's location
// service behind it, neither of which can be had here. The service holds the added geofences,
// each with the PendingIntent that its transitions would be sent to, in held.
package location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import androidx.fragment.app.a_2;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import api.ApiClient;
import tasks.PendingTask;

public final class GeofencingClient extends ApiClient {
    /** The service's documented limit of geofences per app. */
    public static final int MAX_GEOFENCES = 100;
    /** The geofences the service holds, by request id. */
    public static final Map<String, Pair<Geofence, PendingIntent>> held = new LinkedHashMap<>();

    public final Context context;

    public GeofencingClient(Context context) {
        this.context = context;
    }

    /** Adds the call's geofences; one with a request id already held replaces the old one. */
    @Override
    public PendingTask execute(int mode, a_2 call) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Adding geofences needs " + Manifest.permission.ACCESS_FINE_LOCATION);
        }
        PendingRequest pending = (PendingRequest) call.d;
        PendingTask task = new PendingTask();
        synchronized (held) {
            Set<String> ids = new HashSet<>(held.keySet());
            for (Geofence geofence : pending.request.geofences) {
                ids.add(geofence.requestId);
            }
            if (ids.size() > MAX_GEOFENCES) {
                // The library fails the task with an ApiException of status code 1001, not a plain
                // Exception.
                task.setException(new Exception("Too many geofences: " + ids.size() + ", at most " + MAX_GEOFENCES));
            } else {
                for (Geofence geofence : pending.request.geofences) {
                    held.put(geofence.requestId, Pair.create(geofence, pending.pendingIntent));
                }
                task.setResult(null);
            }
        }
        return task;
    }
}
