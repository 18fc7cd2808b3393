// Stand-in for the location client library's geofencing event, which can't be had here.
package geofencing;

import java.util.List;

import location.Geofence;

public final class GeofenceEvent {
    /** -1 when the event is a transition. */
    public final int errorCode;
    public final int transitionType;
    public final List<Geofence> geofences;

    public GeofenceEvent(int errorCode, int transitionType, List<Geofence> geofences) {
        this.errorCode = errorCode;
        this.transitionType = transitionType;
        this.geofences = geofences;
    }
}
