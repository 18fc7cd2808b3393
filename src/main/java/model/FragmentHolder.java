/*
 * Task callback for adding geofences: success writes a debug log entry tagged with the caller
 * package, failure passes the exception to the helper's error reporting with a fixed message.
 */
package model;

import geofence.support.GeofenceHelper;
import geofence.support.GeofenceUtils;
import tasks.TaskCallback;

public final class FragmentHolder implements TaskCallback {
	public final GeofenceHelper geofenceHelper;
	public FragmentHolder(GeofenceHelper geofenceHelper){
		this.geofenceHelper = geofenceHelper;
	}

	@Override
	public final void onSuccess(Object result) {
		GeofenceUtils.debugLog(geofenceHelper.context, "geofences added", geofenceHelper.config.callerPackage);
	}

	@Override
	public final void onFailure(Exception exception) {
		geofenceHelper.reportError(exception, "Cannot add geofence", true);
	}
}
