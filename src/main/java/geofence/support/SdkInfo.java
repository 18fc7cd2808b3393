/*
 * Holds one flag, fixed when the class loads, from the running device's API level.
 */
package geofence.support;

import android.os.Build;

public abstract class SdkInfo {
    /**
     * From API 31 a PendingIntent must say whether it is mutable; the location service fills in
     * the transition extras, so it has to be.
     */
    public static final boolean useMutableFlag = Build.VERSION.SDK_INT >= 31;
}
