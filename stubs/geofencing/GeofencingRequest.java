// Stand-in for the location client library's geofencing request, which can't be had here.
package geofencing;

import java.util.ArrayList;

import location.Geofence;

public final class GeofencingRequest {
    public final ArrayList<Geofence> geofences;
    /** The transitions that fire at once for a device already inside: 1 enter, 2 exit, 4 dwell. */
    public final int initialTrigger;
    public final String tag;

    /**
     * An empty list passes here; the library's builder throws.
     */
    public GeofencingRequest(ArrayList<Geofence> geofences, int initialTrigger, String tag) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
        this.tag = tag;
    }
}
