/*
 * Appends the parcel's read position and data size, showing where reading stopped within the data.
 */
package geofence.support;

import android.os.Parcel;

/**
 * Thrown when a parcel does not hold what its reader expects.
 */
public final class ParseException extends RuntimeException {
    public ParseException(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
