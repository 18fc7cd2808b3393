/*
 * Sends each error to two places; the GeofencePlugin tag is the one the transition test reads
 * through ShadowLog.
 */
package core;

import android.content.Context;
import android.util.Log;

import geofence.support.GeofenceUtils;

public final class ErrorLogger {

    /**
     * Writes the message to the system log and, while logging is enabled, to the debug file.
     */
    public static void logError(Context ctx, String message) {
        Log.e("GeofencePlugin", message);
        GeofenceUtils.debugLog(ctx, message);
    }
}
