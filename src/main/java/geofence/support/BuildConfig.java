package geofence.support;

/**
 * Build-time flags read by LocationPermissions.
 */
public final class BuildConfig {
    public static final boolean backgroundLocation = true;
    public static final boolean notifications = true;
}
