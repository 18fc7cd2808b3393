/*
 * Reports a geofence_err_replaced error with argument 1 through GeofenceUtils whenever this
 * receiver fires.
 */
package com.fendatix.timerec.plugin9.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendatix.timerec.plugin9.R;

import geofence.support.GeofenceUtils;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        GeofenceUtils.sendGeofenceError(context, R.string.geofence_err_replaced, 1);
    }

}
