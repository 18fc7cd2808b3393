/*
 * Turns one owner call into geofence work. The caller's package prefixes each request id, the
 * owners file stamps when that package last called, debugstore keeps one line per bound fence, and
 * errors reach the log and, on request, a notification. Timings are read from PreferenceStore on
 * every build, so a changed setting applies to the next bind. Methods that read config need the
 * three-argument constructor, because the one-argument form leaves it null.
 */
package geofence.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendatix.timerec.plugin9.R;
import com.fendatix.timerec.plugin9.ui.GeofenceSupportMainActivity;

import java.util.List;

import core.BindConfig;
import core.ErrorLogger;
import location.Geofence;
import location.GeofencingClient;
import model.LocationSample;
import storage.PreferenceStore;

/**
 * The plug-in's geofence helper for one call of an owner app.
 */
public final class GeofenceHelper {
    public final Context context;
    public final BindConfig config;
    public final GeofencingClient client;

    public GeofenceHelper(Context context, BindConfig config, int flags) {
        this.context = context;
        this.config = config;
        client = new GeofencingClient(context);
    }

    public GeofenceHelper(Context context) {
        this(context, null, 0);
    }

    /**
     * Registers the caller as owner. The time is compared with the boot time by the readers, so
     * an owner counts until the device restarts.
     */
    public final void registerOwner() {
        // Keyed by package, so a repeated call only moves the stamp forward; apply writes in the
        // background.
        context.getSharedPreferences("owners", Context.MODE_PRIVATE).edit()
                .putLong(config.callerPackage, System.currentTimeMillis()).apply();
    }

    /**
     * Builds the geofence "<caller package>.<config id>" for enter, exit and dwell, without
     * expiry. The two settings are normalised as in GeofenceSettingsDialog and given in ms.
     */
    public final Geofence buildGeofence(LocationSample sample) {
        SharedPreferences sp = new PreferenceStore(context).preferences;
        int resp = sp.getInt("RESPONSIVENESS_SECS", 0);
        // Zero means no responsiveness setting, and other values outside 30 to 600 also become
        // zero, so 15 or 700 give 0 while 60 stays 60.
        resp = resp == 0 || resp >= 30 && resp <= 600 ? resp : 0;
        int loiter = sp.getInt("LOITERING_SECS", 120);
        // Missing or out-of-range values fall back to 120, so 0 or 700 become 120 while 300 stays.
        loiter = loiter >= 30 && loiter <= 600 ? loiter : 120;
        // Id 2 of owner com.owner gives request id com.owner.2; 1|2|4 is 7, -1 is the no-expiry
        // duration, and 300 s becomes 300000 ms.
        return new Geofence(config.callerPackage + "." + sample.id, 1 | 2 | 4, sample.latitude, sample.longitude,
                sample.radius, -1, resp * 1000, loiter * 1000);
    }

    /**
     * Records each bound geofence for the Debug dialog: the time and request id as key, the
     * circle as value.
     */
    public final void recordGeofences(BindConfig config, List<LocationSample> samples) {
        SharedPreferences.Editor debugStore = context.getSharedPreferences("debugstore", Context.MODE_PRIVATE).edit();
        for (LocationSample sample : samples) {
            // Uses the config parameter rather than the field, so the entries carry the package of
            // the call passed in.
            debugStore.putString(GeofenceUtils.buildLogMessage(config.callerPackage + "." + sample.id).toString(),
                    sample.latitude + ", " + sample.longitude + " (" + sample.radius + " m)");
        }
        debugStore.apply();
    }

    /**
     * Logs the error and, with notify, posts notification 1, which opens the settings screen.
     */
    public final void reportError(Throwable throwable, String message, boolean notify) {
        // Appends the throwable's toString, so its class and message reach both the log and the
        // notification.
        String text = message + ": " + throwable;
        ErrorLogger.logError(context, text);
        if (notify) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = context.getString(R.string.geofence_plugin_name);
            // Creating a channel again with an existing id does not add a second channel, so this
            // can run on every error.
            nm.createNotificationChannel(new NotificationChannel("errors", title, NotificationManager.IMPORTANCE_DEFAULT));
            PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, GeofenceSupportMainActivity.class),
                    PendingIntent.FLAG_IMMUTABLE);
            // The fixed id 1 makes each error replace the previous one; auto-cancel removes it
            // once tapped.
            nm.notify(1, new Notification.Builder(context, "errors")
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build());
        }
    }
}
