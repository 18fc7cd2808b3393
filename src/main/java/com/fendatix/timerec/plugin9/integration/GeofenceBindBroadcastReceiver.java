/*
 * Handles an ordered bind broadcast from a calling package and stores an integer result in the
 * result extras under the bind-result key. If bit 1 of the bind options is set, the request is a
 * query: it registers the caller as owner when location permission is held and always answers 1.
 * Otherwise the parallel config arrays become LocationSample items. GeofenceHelper turns each one
 * into a Geofence, records them and submits them through its ApiClient with a PendingIntent aimed
 * at GeofenceTransitionBroadcastReceiver. A result of 1 means success, -1 means permission was
 * missing at the first check, and -2 means a later permission, build or security failure.
 */
package com.fendatix.timerec.plugin9.integration;

import core.BindConfig;

import location.Geofence;
import location.PendingRequest;

import tasks.ListenerExecutor;
import tasks.ListenerExecutors;
import tasks.ListenerRegistry;
import tasks.PendingTask;
import tasks.TaskListener;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.a_2;

import com.fendatix.timerec.plugin9.service.GeofenceTransitionBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import geofence.support.GeofenceHelper;
import geofence.support.GeofenceUtils;
import geofence.support.SdkInfo;
import geofencing.GeofencingRequest;
import model.FragmentHolder;
import model.LocationSample;

import util.Preconditions;

public class GeofenceBindBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String callerPackage = intent.getStringExtra("com.fendatix.timerec.plugin9.GLOBAL_CALLED_BY_PKG");
        int bindModeFlags = intent.getIntExtra("com.fendatix.timerec.plugin9.GLOBAL_BIND_OPTIONS",0);
        GeofenceUtils.debugLog(context, "GeofenceBindBroadcastReceiver.onReceive",callerPackage,bindModeFlags);
        BindConfig config = new BindConfig(4,callerPackage);
        int resultCode;
        // Only the lowest bit selects query mode. For example, options 5 and 1 both query, while
        // options 4 and 6 take the bind path.
        boolean queryMode = (bindModeFlags & 1)==1;
        // Passing true creates the result bundle when none exists, so the putInt calls further
        // down always have a target.
        Bundle extras = getResultExtras(true);
        if (queryMode) {
            // query mode always reports success
            if (GeofenceUtils.hasLocationPermissions(context)) {
                // Query mode registers the owner with bind options 0 rather than the flags it
                // received.
                GeofenceHelper geofenceHelper = new GeofenceHelper(context,config,0);
                geofenceHelper.registerOwner();
            }
            resultCode = 1;
        } else {
            // A missing permission yields -1 here and is the only path that returns that code.
            if (!GeofenceUtils.hasLocationPermissions(context)) {
                resultCode = -1;
            } else {
                List<LocationSample> locationSamples = new ArrayList<>();

                int[] configId = intent.getIntArrayExtra("com.fendatix.timerec.plugin9.CONFIG_ARRAY_ID");
                double[] configLatitude = intent.getDoubleArrayExtra("com.fendatix.timerec.plugin9.CONFIG_ARRAY_LATITUDE");
                double[] configLongitude = intent.getDoubleArrayExtra("com.fendatix.timerec.plugin9.CONFIG_ARRAY_LONGITUDE");
                int[] configRadius = intent.getIntArrayExtra("com.fendatix.timerec.plugin9.CONFIG_ARRAY_RADIUS");

                if (configId != null) {
                    // The id array sets the item count. A shorter or missing latitude, longitude
                    // or radius array gives 0 for that field, and items with id 0 or less are
                    // dropped. For example, ids [3,0,7] and latitudes [1.0,2.0] give item 3 at
                    // latitude 1.0 and item 7 at latitude 0.0.
                    for (int i = 0; i < configId.length; i++) {
                        LocationSample item = new LocationSample();
                        item.id = configId.length > i ? configId[i] : 0;
                        item.latitude = (configLatitude != null && configLatitude.length > i) ? configLatitude[i] : 0.0;
                        item.longitude = (configLongitude != null && configLongitude.length > i) ? configLongitude[i] : 0.0;
                        item.radius = (configRadius != null && configRadius.length > i) ? configRadius[i] : 0;
                        if (item.id > 0) {
                            locationSamples.add(item);
                        }
                    }
                }

                GeofenceUtils.debugLog(context, "bind");
                // with any new (re)bind request, we clear the previous notification
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1);

                if (!GeofenceUtils.hasLocationPermissions(context)) {
                    resultCode = -2;
                } else {
                    // The owner is registered with the full bind options before the item count is
                    // checked, so an empty bind still records the caller.
                    GeofenceHelper geofenceHelper = new GeofenceHelper(context,config,bindModeFlags);
                    geofenceHelper.registerOwner();
                    // An empty list reports success without touching the geofence API.
                    if (locationSamples.size()==0) {
                        GeofenceUtils.debugLog(context, "zero items, no geofences to bind");
                        resultCode = 1;
                    } else {
                        // When the value-4 bit is set, the samples are accepted but no geofences
                        // are added, and the result is still 1.
                        if ((bindModeFlags & 4) == 4) {
                            GeofenceUtils.debugLog(context, "userIgnoreAll");
                            resultCode = 1;
                        } else {
                            List<Geofence> geofences = new ArrayList<>();
                            // One bad sample aborts the whole bind, so no geofence from this
                            // request is recorded or submitted.
                            try {
                                for (LocationSample sample : locationSamples) {
                                    Geofence geofence = geofenceHelper.buildGeofence(sample);
                                    geofences.add(geofence);
                                }
                            } catch (IllegalArgumentException iae) {
                                geofenceHelper.reportError(iae, "Geofence build error", false);
                                resultCode = -2;
                                // The result must be written before this early return, because the
                                // final putInt at the end of the method is skipped.
                                extras.putInt("com.fendatix.timerec.plugin9.integration.RESULT_KEY_GEOFENCE_BIND_RESULT", resultCode);
                                return;
                            }
                            FragmentHolder successListener = new FragmentHolder(geofenceHelper);
                            FragmentHolder failureListener = new FragmentHolder(geofenceHelper);
                            ArrayList<Geofence> requestGeofences = new ArrayList<Geofence>();
                            for (Geofence geofence : geofences) {
                                Preconditions.checkArgument(
                                        "Geofence must be created using Geofence.Builder.",
                                        geofence instanceof Geofence);
                                requestGeofences.add(geofence);
                            }
                            // This holds here, because locationSamples is non-empty and every
                            // sample adds one geofence.
                            Preconditions.checkArgument("No geofence has been added to this request.",
                                    !requestGeofences.isEmpty());
                            // construct new Geofencing Request
                            GeofencingRequest request = new GeofencingRequest(new ArrayList(requestGeofences), 5, null);
                            try {
                                // The samples are recorded for this config before the request is
                                // submitted, and a SecurityException at any point in this block
                                // turns the result into -2.
                                new GeofenceHelper(context).recordGeofences(geofenceHelper.config, locationSamples);
                                ApiClient client = geofenceHelper.client;
                                // Request code 0 together with FLAG_UPDATE_CURRENT makes every
                                // bind reuse the same PendingIntent. The mutable variant lets the
                                // geofencing sender add the transition extras that
                                // GeofenceTransitionBroadcastReceiver reads.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                                        new Intent(context, GeofenceTransitionBroadcastReceiver.class),
                                        SdkInfo.useMutableFlag ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                                a_2 callBuilder = new a_2();
                                callBuilder.b = true;
                                callBuilder.d = new PendingRequest(request, pendingIntent);
                                callBuilder.c = 2424;
                                PendingTask task = client.execute(1, callBuilder.a());
                                ListenerRegistry listeners = task.listeners;
                                ListenerExecutor executor = ListenerExecutors.defaultExecutor;
                                listeners.add(new TaskListener(executor, successListener));
                                task.notifyListeners();
                                listeners.add(new TaskListener(executor, failureListener, (byte) 0));
                                task.notifyListeners();
                                // no result value, always "true"
                                resultCode = 1;
                            } catch (SecurityException se) {
                                // The error is reported as non-fatal (false), and the code falls
                                // through to write -2 as the result.
                                geofenceHelper.reportError(se, "Cannot add geofence", false);
                                resultCode = -2;
                            }
                        }
                    }
                }
            }

        }
        // Every path except the build-error return ends here, so the caller always finds a bind
        // result.
        extras.putInt("com.fendatix.timerec.plugin9.integration.RESULT_KEY_GEOFENCE_BIND_RESULT",resultCode);
    }
}
