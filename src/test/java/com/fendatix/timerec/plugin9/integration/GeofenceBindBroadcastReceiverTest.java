/*
 * Drives the bind and setup-validation receivers through ordered broadcasts, as an owner app
 * would, and checks the result code each leaves in the result extras. Side effects are read from
 * the static GeofencingClient.held map of added fences, from the owners and debugstore preference
 * files, and from the notification manager. The result codes seen here are 1 for a finished call,
 * -1 without location permission and -2 for an invalid item.
 */
package com.fendatix.timerec.plugin9.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.fendatix.timerec.plugin9.service.GeofenceTransitionBroadcastReceiver;
import com.fendatix.timerec.plugin9.ui.GeofenceSupportMainActivity;

import java.util.Arrays;
import location.Geofence;
import location.GeofencingClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofenceBindBroadcastReceiverTest {
    /**
     * Prefix of every extra and result key the receivers read or write.
     */
    static final String PREFIX = "com.fendatix.timerec.plugin9.";
    static final String OWNER = "com.owner";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // held is static, so without this the fences from an earlier test would leak into this
        // one.
        GeofencingClient.held.clear();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Calls the receiver as the owner app does and returns the result code it leaves. */
    static int call(Class<?> receiver, Intent intent, String resultKey) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle[] result = new Bundle[1];
        // The final receiver runs after the target and copies the result extras it left;
        // getResultExtras(true) yields an empty bundle when none were set.
        app.sendOrderedBroadcast(intent.setClass(app, receiver), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = getResultExtras(true);
            }
        }, null, 0, null, null);
        // Ordered broadcasts are queued on the main looper, so nothing runs until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // 99 marks a receiver that left no result under this key.
        return result[0].getInt(resultKey, 99);
    }

    /**
     * Parallel arrays: item i is ids[i], latitudes[i], longitudes[i] and radii[i].
     */
    public static int bind(String owner, int flags, int[] ids, double[] latitudes, double[] longitudes, int[] radii) {
        return call(GeofenceBindBroadcastReceiver.class, new Intent()
                .putExtra(PREFIX + "GLOBAL_CALLED_BY_PKG", owner)
                .putExtra(PREFIX + "GLOBAL_BIND_OPTIONS", flags)
                .putExtra(PREFIX + "CONFIG_ARRAY_ID", ids)
                .putExtra(PREFIX + "CONFIG_ARRAY_LATITUDE", latitudes)
                .putExtra(PREFIX + "CONFIG_ARRAY_LONGITUDE", longitudes)
                .putExtra(PREFIX + "CONFIG_ARRAY_RADIUS", radii), PREFIX + "integration.RESULT_KEY_GEOFENCE_BIND_RESULT");
    }

    private static int bindTwo(int flags) {
        // The middle item has id 0 and is expected to be skipped, so only ids 1 and 2 reach the
        // client.
        return bind(OWNER, flags, new int[] {1, 0, 2}, new double[] {48.1, 0, 52.5}, new double[] {11.5, 0, 13.4},
                new int[] {100, 0, 250});
    }

    private boolean isOwner() {
        // An owner counts as registered once its package is a key in the owners file, whatever the
        // stamp.
        return app.getSharedPreferences("owners", 0).contains(OWNER);
    }

    @Test
    public void queryRegistersTheOwnerOnlyWithLocationPermission() {
        // Flag 1 with no arrays answers 1 even without permission, yet records no owner.
        assertEquals(1, bind(OWNER, 1, null, null, null, null));
        assertFalse(isOwner());
        grantAll();
        assertEquals(1, bind(OWNER, 1, null, null, null, null));
        assertTrue(isOwner());
    }

    @Test
    public void bindAddsEachItemWithAnIdToTheLocationService() {
        grantAll();
        // commit writes synchronously, so bind reads 15 and 300; 15 lies outside 30 to 600 and is
        // expected back as 0, and 300 as 300000 ms.
        app.getSharedPreferences("globalprefs", 0).edit().putInt("RESPONSIVENESS_SECS", 15).putInt("LOITERING_SECS", 300).commit();
        assertEquals(1, bindTwo(0));
        assertEquals(Arrays.asList(OWNER + ".1", OWNER + ".2"), Arrays.asList(GeofencingClient.held.keySet().toArray()));
        Pair<Geofence, PendingIntent> second = GeofencingClient.held.get(OWNER + ".2");
        assertEquals(52.5, second.first.latitude, 0);
        assertEquals(13.4, second.first.longitude, 0);
        assertEquals(250f, second.first.radius, 0);
        // 7 is enter, exit and dwell together.
        assertEquals(7, second.first.transitionTypes);
        assertEquals(0, second.first.notificationResponsiveness);
        assertEquals(300_000, second.first.loiteringDelay);
        // The pending intent must target the transition receiver, which later fans events out to
        // owners.
        assertEquals(GeofenceTransitionBroadcastReceiver.class.getName(),
                shadowOf(second.second).getSavedIntent().getComponent().getClassName());
        assertTrue(isOwner());
        assertEquals(2, app.getSharedPreferences("debugstore", 0).getAll().size());
    }

    @Test
    public void bindWithoutPermissionsInvalidItemsOrIgnoreAllAddsNothing() {
        // No permission yet, so -1 and nothing added.
        assertEquals(-1, bindTwo(0));
        grantAll();
        // Latitude 95 lies beyond the range of ±90 and makes the call answer -2; held stays empty.
        assertEquals(-2, bind(OWNER, 0, new int[] {1}, new double[] {95}, new double[] {11.5}, new int[] {100}));
        // Flag 4 still answers 1 but adds none of the valid items.
        assertEquals(1, bindTwo(4));
        assertTrue(GeofencingClient.held.isEmpty());
        // An empty id array is a finished call with nothing to add.
        assertEquals(1, bind(OWNER, 0, new int[0], null, null, null));
        assertTrue(GeofencingClient.held.isEmpty());
    }

    @Test
    public void aRefusedAddPostsTheNotification() {
        grantAll();
        // 101 fences, all at 0,0 with radius 100, make the client refuse the add while the call
        // still answers 1.
        int[] ids = new int[101];
        double[] coordinates = new double[101];
        int[] radii = new int[101];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
            radii[i] = 100;
        }
        assertEquals(1, bind(OWNER, 0, ids, coordinates, coordinates, radii));
        assertTrue(GeofencingClient.held.isEmpty());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertNotNull(notification);
        assertEquals(GeofenceSupportMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A later successful bind is expected to cancel notification 1.
        bindTwo(0);
        assertNull("a new bind clears it", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1));
    }

    @Test
    public void setupValidationNeedsLocationAndNotificationPermissions() {
        String key = PREFIX + "integration.RESULT_KEY_SETUP_VALIDATION_PLUGIN";
        // All location permissions but not POST_NOTIFICATIONS: validation answers 0 until grantAll
        // adds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals(0, call(SetupValidationBroadcastReceiver.class, new Intent(), key));
        grantAll();
        assertEquals(1, call(SetupValidationBroadcastReceiver.class, new Intent(), key));
    }
}
