package model;

import androidx.fragment.app.f_2;

import geofence.support.GeofenceUtils;
import tasks.TaskCallback;

public final class FragmentHolder implements TaskCallback {
	/**
	 * Set once in the constructor and never reassigned.
	 */
	public final f_2 fragment;
	public FragmentHolder(f_2 fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(Object result) {
		GeofenceUtils.debugLog(fragment.a, "geofences added", fragment.b.callerPackage);
	}

	@Override
	public final void onFailure(Exception exception) {
		fragment.e(exception, "Cannot add geofence", true);
	}
}
