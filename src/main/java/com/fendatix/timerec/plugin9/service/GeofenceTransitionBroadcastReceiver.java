/*
 * Receives the geofencing callbacks delivered through the PendingIntent built by
 * GeofenceBindBroadcastReceiver and rebuilds a GeofenceEvent from the intent extras. It forwards
 * the event as an explicit broadcast to each owning package's PublicServices component. An error
 * event goes to every package whose owner timestamp in the "owners" preferences is later than the
 * current boot. A transition goes only to the packages named in the geofence request ids, together
 * with their config ids.
 */
package com.fendatix.timerec.plugin9.service;

import location.Geofence;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.ErrorLogger;
import geofence.support.GeofenceUtils;
import geofence.support.ParcelWriter;
import geofencing.GeofenceEvent;

public class GeofenceTransitionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent serviceInput) {
        GeofenceUtils.debugLog(context,"GeofenceTransitionBroadcastReceiver received",serviceInput);

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The 7500 ms timeout releases the partial wake lock on its own, because nothing here
        // releases it explicitly.
        powerManager
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ParcelWriter.class.getName())
            .acquire(7500);

        GeofenceUtils.debugLog(context,"transition service | start",serviceInput);

        int errorCode = -1;
        int transitionType = -1;
        GeofenceEvent geofenceEvent = null;
        if (serviceInput != null) {
            //
            // extract info and convert into a GeofenceEvent
            //
            errorCode = serviceInput.getIntExtra("gms_error_code", -1);
            transitionType = serviceInput.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            // only enter (1), exit (2) and dwell (4) are valid transition types
            if (transitionType != -1 && transitionType != 1 && transitionType != 2) {
                transitionType = transitionType == 4 ? 4 : -1;
            }
            List<Geofence> geofenceList = null;
            // Each entry is a marshalled Parcel holding one Geofence.
            ArrayList<byte[]> intentGeofences = (ArrayList<byte[]>)serviceInput.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            if (intentGeofences != null) {
                geofenceList = new ArrayList<>(intentGeofences.size());
                for (byte[] geofenceBytes: intentGeofences) {
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(geofenceBytes, 0, geofenceBytes.length);
                    // unmarshall leaves the read position at the end of the data, so it must be
                    // reset to 0 before createFromParcel can read the fields.
                    parcel.setDataPosition(0);
                    Geofence geofence = Geofence.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    geofenceList.add(geofence);
                }
            }
            Location location = serviceInput.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
            // An event is built only when geofences or an error code arrived. Otherwise the method
            // returns before doing any work.
            if (geofenceList != null || errorCode != -1) {
                geofenceEvent = new GeofenceEvent(errorCode, transitionType, geofenceList);
            }
        }
        if (geofenceEvent == null) {
            return;
        }

        // handle
        int configId = 0;
        String requestId = "";
        String sendToPackage = "";
        List<String> targetPackages = new ArrayList<>();
        HashMap<String,List<Integer>> targetConfigIds = new HashMap<>();

        String LOG_TAG = "transition service";
        GeofenceEvent event = geofenceEvent;
        int GEOFENCE_NOT_AVAILABLE = 1000;
        int transition;

        GeofenceUtils.debugLog(context,LOG_TAG+" | handleImpl");
        if (event.errorCode != -1) {
            SharedPreferences ownerStore = context.getSharedPreferences("owners", Context.MODE_PRIVATE);
            SharedPreferences geofenceStore = context.getSharedPreferences("geofences", Context.MODE_PRIVATE);
            SharedPreferences debugStore = context.getSharedPreferences("debugstore", Context.MODE_PRIVATE);
            Map<String,?> map = ownerStore.getAll();
            // This estimates the wall-clock time of the last boot. For example, now = 1,000,000 ms
            // and elapsed = 400,000 ms give 600,000 ms, so an owner stored at 550,000 ms is
            // skipped.
            long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            targetPackages = new ArrayList<>();
            for (String s : map.keySet()) {
                long date = ownerStore.getLong(s,0l);
                if (date > bootTime) {
                    targetPackages.add(s);
                }
            }
            errorCode = event.errorCode;
            // The error is written to the log only when no package will receive it.
            if (targetPackages.size()==0) {// no target packages for an error event
                ErrorLogger.logError(context,"Geofence transition error [code "+errorCode+"]");
            }
            // Error events are forwarded with transition 0 and no config-id list.
            transition = 0;
        } else {
            transition = event.transitionType;
            GeofenceUtils.debugLog(context,LOG_TAG+" | transition type",transition);
            List<Geofence> geofences = event.geofences;
            for (Geofence geofence : geofences) {
                requestId = geofence.requestId;
                configId = 0;
                try {
                    // The config id is the numeric text after the last dot. For example,
                    // "pkg.name.12" gives 12. A non-numeric suffix throws, leaving configId at 0,
                    // so that geofence is not forwarded. A request id with no dot is parsed whole.
                    configId = Integer.parseInt(requestId.substring(requestId.lastIndexOf(".")+1));
                } catch (Exception ex) {
                    // ignore
                }
                requestId = geofence.requestId;
                if (configId > 0) {
                    // Removing ".12" from "pkg.name.12" leaves "pkg.name" as the receiving
                    // package. Ids are grouped per package so that each package gets a single
                    // broadcast.
                    sendToPackage = requestId.replace("."+configId,"");
                    if (!targetConfigIds.containsKey(sendToPackage)) {
                        targetConfigIds.put(sendToPackage, new ArrayList<Integer>());
                    }
                    targetConfigIds.get(sendToPackage).add(configId);
                    if (!targetPackages.contains(sendToPackage)) {
                        targetPackages.add(sendToPackage);
                    }
                }
                GeofenceUtils.debugLog(context,LOG_TAG+" | geofence loop",requestId);
            }
            // Transition events always carry error code 0.
            errorCode = 0;
        }

        if (targetPackages.size()>0) {
            for (String targetPackage : targetPackages) {
                GeofenceUtils.debugLog(context, "send geofence transitions to target package", targetPackage, transition, targetConfigIds.get(targetPackage));
                Intent intent2 = new Intent();
                // The target is an explicit component in the owning package, so only that
                // package's PublicServices receives the event.
                intent2.setComponent(new ComponentName(targetPackage, "com.fendatix.timerecording.PublicServices"));
                intent2.setAction("com.fendatix.timerecording.GEOFENCE_TRANSITION_EVENT");
                intent2.putExtra("com.fendatix.timerec.plugin9.TRANSITION_TYPE_ID", transition);
                // For error events the map is empty, so this extra holds null.
                intent2.putIntegerArrayListExtra("com.fendatix.timerec.plugin9.TRANSITION_GEOFENCE_CONFIG_ID_LIST",
                        (ArrayList<Integer>) targetConfigIds.get(targetPackage));
                intent2.putExtra("com.fendatix.timerec.plugin9.TRANSITION_ERROR_CODE", errorCode);
                // Error code 1000 is additionally flagged as location-unavailable with value 1,
                // and every other code gives 0.
                intent2.putExtra("com.fendatix.timerec.plugin9.TRANSITION_ERROR_LOCATION_UNAVAILABLE", errorCode == GEOFENCE_NOT_AVAILABLE ? 1 : 0);
                context.sendBroadcast(intent2);
            }
        }
    }

}
