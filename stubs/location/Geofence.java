// Stand-in for the location client library's geofence, which can't be had here. It keeps the
// library's checks and is parcelled in the field format that GeofenceUtils reads and ParcelWriter writes.
package location;

import android.os.Parcel;
import android.os.Parcelable;

import geofence.support.GeofenceUtils;
import geofence.support.ParcelWriter;

public final class Geofence implements Parcelable {
    public final String requestId;
    public final int transitionTypes;
    public final double latitude;
    public final double longitude;
    public final float radius;
    public final long expirationTime;
    public final int notificationResponsiveness;
    public final int loiteringDelay;

    /**
     * A null request id or zero transition types passes this constructor, unlike the library's
     * Geofence builder, whose build throws when either is missing.
     */
    public Geofence(String requestId, int transitionTypes, double latitude, double longitude, float radius,
                    long expirationTime, int notificationResponsiveness, int loiteringDelay) {
        if (latitude > 90 || latitude < -90) {
            throw new IllegalArgumentException("invalid latitude: " + latitude);
        }
        if (longitude > 180 || longitude < -180) {
            throw new IllegalArgumentException("invalid longitude: " + longitude);
        }
        if (radius <= 0) {
            throw new IllegalArgumentException("invalid radius: " + radius);
        }
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationTime = expirationTime;
        this.notificationResponsiveness = notificationResponsiveness;
        this.loiteringDelay = loiteringDelay;
    }

    public static final Creator<Geofence> CREATOR = new Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel parcel) {
            int end = GeofenceUtils.readObjectHeader(parcel);
            String requestId = null;
            int transitionTypes = 0, responsiveness = 0, loitering = -1;
            double latitude = 0, longitude = 0;
            float radius = 0;
            long expiration = 0;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                switch (header & 0xFFFF) {
                    case 1: requestId = GeofenceUtils.readString(parcel, header); break;
                    case 2: transitionTypes = GeofenceUtils.readInt(parcel, header); break;
                    case 3: GeofenceUtils.enforceSize(parcel, header, 8); latitude = parcel.readDouble(); break;
                    case 4: GeofenceUtils.enforceSize(parcel, header, 8); longitude = parcel.readDouble(); break;
                    case 5: GeofenceUtils.enforceSize(parcel, header, 4); radius = parcel.readFloat(); break;
                    case 6: GeofenceUtils.enforceSize(parcel, header, 8); expiration = parcel.readLong(); break;
                    case 7: responsiveness = GeofenceUtils.readInt(parcel, header); break;
                    case 8: loitering = GeofenceUtils.readInt(parcel, header); break;
                    default: GeofenceUtils.skipUnknownField(parcel, header);
                }
            }
            GeofenceUtils.ensureAtEnd(parcel, end);
            return new Geofence(requestId, transitionTypes, latitude, longitude, radius, expiration, responsiveness, loitering);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, requestId);
        ParcelWriter.writeIntWithShort(parcel, 2, 4);
        parcel.writeInt(transitionTypes);
        ParcelWriter.writeIntWithShort(parcel, 3, 8);
        parcel.writeDouble(latitude);
        ParcelWriter.writeIntWithShort(parcel, 4, 8);
        parcel.writeDouble(longitude);
        ParcelWriter.writeIntWithShort(parcel, 5, 4);
        parcel.writeFloat(radius);
        ParcelWriter.writeIntWithShort(parcel, 6, 8);
        parcel.writeLong(expirationTime);
        ParcelWriter.writeIntWithShort(parcel, 7, 4);
        parcel.writeInt(notificationResponsiveness);
        ParcelWriter.writeIntWithShort(parcel, 8, 4);
        parcel.writeInt(loiteringDelay);
        ParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
