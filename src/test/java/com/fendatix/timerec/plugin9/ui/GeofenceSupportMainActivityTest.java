/*
 * Starts the settings activity under Robolectric and checks its rows, links, dialogs and menus.
 * Rows are found by id, since each row's id is the string resource of its label, and plain texts
 * are found by scanning the activity's container. setUp stamps two owners so that only
 * com.owner.recent is later than boot, which the settings dialog and the debug menu rely on.
 * GeofenceUtils.debugLogEnabled is reset to null around each test so that no test sees a value
 * left by another.
 */
package com.fendatix.timerec.plugin9.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendatix.timerec.plugin9.R;

import geofence.GeofenceSettingsDialog;
import geofence.support.GeofenceUtils;
import geofence.support.LocationPermissions;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeofenceSupportMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start, which the helpers below read.
     */
    private GeofenceSupportMainActivity activity;

    @Before
    public void setUp() {
        GeofenceUtils.debugLogEnabled = null;
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // booted an hour ago
        app.getSharedPreferences("owners", 0).edit()
                .putLong("com.owner.recent", System.currentTimeMillis())
                .putLong("com.owner.beforeboot", 1000L).commit();
    }

    @After
    public void tearDown() {
        GeofenceUtils.debugLogEnabled = null;
    }

    private GeofenceSupportMainActivity start() {
        // setup runs the activity through resume, so the rows already show their state.
        return activity = Robolectric.buildActivity(GeofenceSupportMainActivity.class).setup().get();
    }

    private TextView view(int textId) {
        return activity.findViewById(textId);
    }

    private TextView withText(String text) {
        // Only direct children of container are searched; a missing text fails the test with
        // AssertionError.
        for (int i = 0; i < activity.container.getChildCount(); i++) {
            View v = activity.container.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    private Intent click(View v) {
        // Idling the looper lets posted work such as dialogs and activity starts finish; null
        // comes back when nothing was started.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private List<Intent> noticesTo(String owner) {
        // Broadcasts without an explicit component are skipped, so only notices addressed to a
        // package count.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getPackageName().equals(owner))
                .collect(Collectors.toList());
    }

    @Test
    public void opensWithTitleHeadersButtonsAndRows() {
        start();
        assertEquals("Geofence plug-in", activity.getTitle().toString());
        withText("Geofence support for time recording");
        withText("Permissions");
        withText("Instructions");
        withText("Limitations");
        // Each row must be visible whatever its state.
        for (int row : new int[] {R.string.gl_location_permissions, R.string.gl_background_location_permissions,
                R.string.gl_notification_permissions, R.string.battery_optimization}) {
            assertEquals(View.VISIBLE, view(row).getVisibility());
        }
        withText("• " + app.getString(R.string.gl_debug_dialog));
        withText("• " + app.getString(R.string.gl_reset_geofences));
    }

    @Test
    public void rowsShowTheirStateOnResume() {
        start();
        // Without permissions the label is plain, the location row is clickable and the background
        // row stays disabled.
        assertEquals("Location permissions", view(R.string.gl_location_permissions).getText().toString());
        assertTrue(view(R.string.gl_location_permissions).isEnabled());
        assertFalse("background row waits for location", view(R.string.gl_background_location_permissions).isEnabled());

        // A second start is needed to see the granted state, because rows update on resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        start();
        // A done row gets a check-mark prefix and is disabled.
        assertEquals("✓ Location permissions", view(R.string.gl_location_permissions).getText().toString());
        assertFalse(view(R.string.gl_location_permissions).isEnabled());
        assertTrue(view(R.string.gl_background_location_permissions).isEnabled());
        assertEquals("✓ Battery optimization", view(R.string.battery_optimization).getText().toString());
        assertFalse(view(R.string.battery_optimization).isEnabled());
    }

    @Test
    public void permissionRowRequestsItsPermissions() {
        start();
        click(view(R.string.gl_location_permissions));
        // The row uses request code 101 and the exact permission array from LocationPermissions.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(LocationPermissions.locationPermissions,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void batteryRowAndLinksOpenTheirScreens() {
        start();
        Intent battery = click(view(R.string.battery_optimization));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // Both system screens receive this app as a package: URI.
        assertEquals("package:" + app.getPackageName(), battery.getDataString());

        Intent details = click(withText("• " + app.getString(R.string.gl_reset_geofences)));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // The Instructions header opens a web page with ACTION_VIEW.
        Intent privacy = click(withText("Instructions"));
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app-vendor.example/privacypolicy/en.html", privacy.getDataString());

        click(withText("Limitations"));
        // Limitations opens a dialog instead of a screen.
        assertEquals("Limitations", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void missingScreensShowAToast() {
        start();
        // checkActivities makes unresolved start intents throw, as on a device without the screen.
        shadowOf(app).checkActivities(true);
        click(view(R.string.battery_optimization));
        // The battery row shows the exception text after Error:, and the web link shows a fixed
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        click(withText("Instructions"));
        assertEquals("Cannot open web browser", ShadowToast.getTextOfLatestToast());
    }

    private GeofenceSettingsDialog openSettings() {
        click(withText("• " + app.getString(R.string.gl_debug_dialog)));
        return (GeofenceSettingsDialog) ShadowDialog.getLatestDialog();
    }

    private void apply(GeofenceSettingsDialog dialog, String responsiveness, String loitering) {
        dialog.responsivenessInput.setText(responsiveness);
        dialog.loiterInput.setText(loitering);
        // The last child of the dialog's content is the apply button.
        click(dialog.content.getChildAt(dialog.content.getChildCount() - 1));
    }

    @Test
    public void settingsDialogStoresValuesAndNotifiesOwnersOnAChange() {
        SharedPreferences prefs = app.getSharedPreferences("globalprefs", 0);
        // Stored 15 and 700 normalise to 0 and 120, shown as an empty field and 120.
        prefs.edit().putInt("RESPONSIVENESS_SECS", 15).putInt("LOITERING_SECS", 700).commit();
        start();
        GeofenceSettingsDialog dialog = openSettings();
        assertEquals("", dialog.responsivenessInput.getText().toString());
        assertEquals("120", dialog.loiterInput.getText().toString());

        // 700 and 120 normalise to 0 and 120 again, so the raw 700 is saved but owners get no
        // notice.
        apply(dialog, "700", "120");
        // Applying closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(700, prefs.getInt("RESPONSIVENESS_SECS", -1));
        assertTrue("normalised pair unchanged", noticesTo("com.owner.recent").isEmpty());

        // An unparsable loitering text is stored as 0; the pair becomes 60 and 120, which differs
        // from 0 and 120.
        apply(openSettings(), "60", "x");
        assertEquals(60, prefs.getInt("RESPONSIVENESS_SECS", -1));
        assertEquals(0, prefs.getInt("LOITERING_SECS", -1));
        List<Intent> notices = noticesTo("com.owner.recent");
        // Exactly one notice, reason 2, goes to the owner stamped after boot.
        assertEquals(1, notices.size());
        assertEquals(2, notices.get(0).getIntExtra("com.fendatix.timerec.plugin9.TRANSITION_ERROR_REASON_ID", 0));
        assertEquals("com.fendatix.timerecording.PublicServices", notices.get(0).getComponent().getClassName());
        assertTrue(noticesTo("com.owner.beforeboot").isEmpty());

        GeofenceSettingsDialog third = openSettings();
        // The second-to-last child is the help link, just before the apply button.
        Intent help = click(third.content.getChildAt(third.content.getChildCount() - 2));
        assertEquals("https://app-vendor.example/misc/fwd_external.html?req=geofencing", help.getDataString());
    }

    @Test
    public void debugMenuListsGeofencesAndOwnersSinceBoot() {
        // The key is time and request id and the value is the circle, as recordGeofences writes
        // them.
        app.getSharedPreferences("debugstore", 0).edit().putString("12-14 10:00:00: com.owner.recent.3", "48.1, 11.5 (100 m)").commit();
        start();
        // Menu item 1 opens the debug listing.
        shadowOf(activity).clickMenuItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text sits in a TextView inside a horizontal scroller, which sits inside a vertical
        // one.
        TextView text = (TextView) ((HorizontalScrollView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0)).getChildAt(0);
        String shown = text.getText().toString();
        // Each entry is shown as bullet, key, colon and value, and each owner since boot on its
        // own bullet line.
        assertTrue(shown, shown.contains("• 12-14 10:00:00: com.owner.recent.3: 48.1, 11.5 (100 m)"));
        assertTrue(shown, shown.contains("• com.owner.recent\n"));
        assertFalse(shown, shown.contains("com.owner.beforeboot"));
    }

    @Test
    public void loggingMenuTogglesTheDebugFile() throws Exception {
        start();
        // The debug file lives in the app's external files directory.
        File log = new File(app.getExternalFilesDir(null), "debug.txt");
        GeofenceUtils.debugLog(app, "before");
        // Logging starts off, so nothing is written and no file is made.
        assertFalse(log.exists());

        shadowOf(activity).clickMenuItem(3);
        assertTrue(app.getSharedPreferences("globalprefs", 0).getBoolean("DEBUG_LOGFILE_ENABLED", false));
        // Extra arguments are appended in brackets after the message.
        GeofenceUtils.debugLog(app, "fence", 7);
        assertTrue(Files.readString(log.toPath()).endsWith(": fence [7]\n"));

        // The same menu item turns logging off again, and later messages are dropped.
        shadowOf(activity).clickMenuItem(3);
        GeofenceUtils.debugLog(app, "after");
        assertFalse(Files.readString(log.toPath()).contains("after"));
    }
}
