// Stand-in for the location client library's add-geofences request, which can't be had here.
package location;

import android.app.PendingIntent;

import geofencing.GeofencingRequest;

public final class PendingRequest {
    public final GeofencingRequest request;
    /** Where the location service sends each transition of the request's geofences. */
    public final PendingIntent pendingIntent;

    public PendingRequest(GeofencingRequest request, PendingIntent pendingIntent) {
        this.request = request;
        this.pendingIntent = pendingIntent;
    }
}
