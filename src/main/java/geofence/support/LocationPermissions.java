/*
 * Holds the permission name arrays checked at runtime and build-time flags choosing whether the
 * background location and notification permissions apply.
 */
package geofence.support;

public abstract class LocationPermissions {

    public static final String[] locationPermissions = { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION" };

    public static final String[] backgroundLocationPermissions = { "android.permission.ACCESS_BACKGROUND_LOCATION" };

    public static final String[] notificationPermissions = { "android.permission.POST_NOTIFICATIONS" };

    /**
     * Fixed at build time, so the background requirement cannot change while running.
     */
    public static final boolean backgroundLocationEnabled = BuildConfig.backgroundLocation;
    public static final boolean notificationsEnabled = BuildConfig.notifications;
}
