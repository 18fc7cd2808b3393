package L;

import android.os.Parcel;

/**
 * Thrown when a parcel does not hold what its reader expects.
 */
public final class c_2 extends RuntimeException {
    public c_2(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
