/*
 * Answers an ordered setup-validation broadcast with 1 or 0 in the result extras. The answer is 1
 * only when location permissions are held and, if LocationPermissions.notificationsEnabled is set,
 * the notification permissions are held as well.
 */
package com.fendatix.timerec.plugin9.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import geofence.support.GeofenceUtils;
import geofence.support.LocationPermissions;

public class SetupValidationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean valid;
        if (!GeofenceUtils.hasLocationPermissions(context)) {
            valid = false;
        } else if (LocationPermissions.notificationsEnabled && !GeofenceUtils.checkPermissions(context,
                LocationPermissions.notificationPermissions)) {
            valid = false;
        } else {
            valid = true;
        }
        // The true argument creates the result bundle if the broadcast arrived without one.
        Bundle extras = getResultExtras(true);
        extras.putInt("com.fendatix.timerec.plugin9.integration.RESULT_KEY_SETUP_VALIDATION_PLUGIN", valid?1:0);
    }

}
