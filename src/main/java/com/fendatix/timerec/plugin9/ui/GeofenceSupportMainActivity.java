/*
 * Builds a scrolling screen for the geofence plugin: a header with two info buttons, three
 * permission rows and a battery-optimization row, each a button driven by a StatusButtonUpdater,
 * and two link rows for advanced actions. Each permission button stores its updater, its label
 * resource id and its permission array as view tags, and one shared PermissionClickListener in
 * mode 0 handles clicks on all four rows. onCreate builds the rows before the Android lifecycle
 * calls onResume, which reads them back and refreshes each row's state. The options menu opens a
 * debug dialog built from the "debugstore" and "owners" preferences, and toggles a logging flag
 * kept in "globalprefs".
 */
package com.fendatix.timerec.plugin9.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import com.fendatix.timerec.plugin9.R;

import insets.EdgeToEdgeActivity;
import insets.EdgeToEdgeAlertDialogBuilder;

import geofence.InfoClickListener;
import geofence.PermissionClickListener;
import geofence.StatusButtonUpdater;
import geofence.support.GeofenceUtils;
import geofence.support.LocationPermissions;

public class GeofenceSupportMainActivity extends EdgeToEdgeActivity {
	/**
	 * Both fields refer to this activity and are passed wherever a Context or an activity is
	 * needed.
	 */
	public final GeofenceSupportMainActivity context = this;
	public final GeofenceSupportMainActivity self = this;

	public int padding;
	public LinearLayout container;
	/**
	 * These four updaters are assigned in onCreate and read in onResume, which would fail with a
	 * null reference if any row had not been built.
	 */
	public StatusButtonUpdater firstPermissionRow;
	public StatusButtonUpdater secondPermissionRow;
	public StatusButtonUpdater thirdPermissionRow;
	public StatusButtonUpdater batteryOptimizationRow;
	public PermissionClickListener clickHandler;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String pluginTitle = context.getString(R.string.geofence_plugin_name);
		setTitle(pluginTitle);

		// Margin in pixels, truncated by the cast. Used for padding, and as 3 × padding for spacers.
		// For example, 8.5 px gives 8, and a spacer of 24.
		padding = (int) context.getResources().getDimension(R.dimen.text_margin);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(padding, padding, padding, padding);
		// The ScrollView takes the single vertical container as its child, so all rows can scroll
		// when they are taller than the screen.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(container);
		setContentView(scrollView);

		// This must be assigned before the addPermissionRow calls below, because each row copies
		// clickHandler as its listener at creation time.
		clickHandler = new PermissionClickListener(this, 0);

		container.addView(createHeader(R.string.gl_question, false));

		Button button1 = new Button(context);
		button1.setText(R.string.gl_instructions);
		button1.setOnClickListener(new InfoClickListener(this, 0));
		container.addView(button1);

		Button button2 = new Button(context);
		button2.setText(R.string.gl_limitations);
		button2.setOnClickListener(new InfoClickListener(this, 1));
		container.addView(button2);

		addSpacer();

		// Header for the permission rows
		container.addView(createHeader(R.string.gl_header_permissions, true));

		firstPermissionRow = addPermissionRow(R.string.gl_location_permissions, LocationPermissions.locationPermissions, true);

		// The background row is still built and added when the feature flag is off, but hidden, so
		// onResume can update it without a null check.
		secondPermissionRow = addPermissionRow(R.string.gl_background_location_permissions, LocationPermissions.backgroundLocationPermissions, LocationPermissions.backgroundLocationEnabled);

		thirdPermissionRow = addPermissionRow(R.string.gl_notification_permissions, LocationPermissions.notificationPermissions, LocationPermissions.notificationsEnabled);

		addSpacer();

		container.addView(createHeader(R.string.manage_geofence_battery_optimization_info, true));

		// The permission tag is null here, because onResume sets this row's state from
		// PowerManager instead of from a permission check.
		batteryOptimizationRow = addPermissionRow(R.string.battery_optimization, null, true);

		addSpacer();

		container.addView(createHeader(R.string.gl_show_advanced, false));

		// The link rows get their own listeners in modes 1 and 2, separate from the shared mode-0
		// handler used by the permission rows.
		addLinkRow("\u2022 " + context.getString(R.string.gl_debug_dialog), new PermissionClickListener(this, 1));
		addLinkRow("\u2022 " + context.getString(R.string.gl_reset_geofences), new PermissionClickListener(this, 2));

		// Always cancel the plugin notification on activity start
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}


	public final void addSpacer() {
		TextView space = new TextView(context);
		space.setHeight(padding * 3);
		container.addView(space);
	}


	public final StatusButtonUpdater addPermissionRow(int item, String[] permissions, boolean isEnabled) {
		Button btn;
		StatusButtonUpdater buttonUpdater;
		btn = new Button(context);
		buttonUpdater = new StatusButtonUpdater(context, btn);
		// The view id and the item tag both hold the label's string resource id, so one resource
		// id names the row in both places.
		btn.setId(item);
		btn.setText(item);
		btn.setOnClickListener(clickHandler);
		btn.setTag(R.id.tag_status_button_updater, buttonUpdater);
		btn.setTag(R.id.tag_status_button_item, item);
		btn.setTag(R.id.tag_status_permissions, permissions);
		// A hidden row still goes into the container and still returns its updater, so callers can
		// always store and use the result.
		if (!isEnabled) {
			btn.setVisibility(View.GONE);
		}
		container.addView(btn);
		return buttonUpdater;
	}

	// Add text line with link and click listener at end of the container
	public final void addLinkRow(String label, View.OnClickListener clickListener) {
		TextView textView = new TextView(context);
		textView.setText(label);
		textView.setOnClickListener(clickListener);
		textView.setTextColor(context.getColorStateList(R.color.text_color_link));
		textView.setTextSize(16);
		textView.setPadding(0, padding, 0, padding);
		container.addView(textView);
	}

	public final TextView createHeader(int headlineId, boolean isIntro) {
		String headline = context.getString(headlineId);
		TextView qTxt = new TextView(context);
		qTxt.setText(headline);
		qTxt.setTextSize(16);
		qTxt.setPadding(0, padding, 0, padding);
		qTxt.setTypeface(Typeface.DEFAULT_BOLD);
		// Every header starts with purple_700; an intro header then gets a second setTextColor
		// with colorAccent, and the later call wins.
		qTxt.setTextColor(context.getColor(R.color.purple_700));
		if (isIntro) {
			qTxt.setTextColor(context.getColor(R.color.colorAccent));
		}
		qTxt.setAllCaps(true);
		return qTxt;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 3 must match the ids that onOptionsItemSelected checks.
		menu.add(0, 1, 0, R.string.menu_debug);
		MenuItem logEnabled = menu.add(0, 3, 0, R.string.menu_logging_enabled);
		logEnabled.setCheckable(true);
		// The check mark starts from the stored flag, which reads as false when it was never
		// saved.
		boolean isChecked = context.getSharedPreferences("globalprefs", Context.MODE_PRIVATE).getBoolean("DEBUG_LOGFILE_ENABLED", false);
		logEnabled.setChecked(isChecked);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			final SharedPreferences owners = context.getSharedPreferences("owners", Context.MODE_PRIVATE);
			context.getSharedPreferences("geofences", Context.MODE_PRIVATE);
			final SharedPreferences debugStore = context.getSharedPreferences("debugstore", Context.MODE_PRIVATE);
			StringBuilder output = new StringBuilder();
			output.append("Geofences:\n");

			// Keys are sorted as strings, so entries appear in lexicographic key order, and an
			// entry with no string value prints as empty text.
			ArrayList<String> debugEntries = new ArrayList<>(debugStore.getAll().keySet());
			Collections.sort(debugEntries);
			for (String spacetime : debugEntries) {
				String event = debugStore.getString(spacetime, "");
				output.append("• ");
				output.append(spacetime + ": " + event);
				output.append("\n");
			}

			output.append("\nOwners:\n");
			ArrayList<String> validOwnerIds = new ArrayList<>();
			// Wall-clock time of device boot. For example, if now is 1,000,000 ms and uptime is
			// 200,000 ms, this is 800,000. An owner whose stored time is 900,000 is listed; one
			// at 700,000 is not.
			long deltaEpochVsElapsedTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
			//noinspection ConstantConditions
			for (String owner : owners.getAll().keySet()) {
				// An owner stored with no value reads as 0, which is never later than the boot
				// time, so it is left out of the list.
				long registrationTime = owners.getLong(owner, 0L);
				if (registrationTime > deltaEpochVsElapsedTime) {
					validOwnerIds.add(owner);
				}
			}
			// Unlike the sorted debug entries, owners print in whatever order getAll's key set
			// gives.
			for (String ownerId : validOwnerIds) {
				output.append("• ");
				output.append(ownerId);
				output.append("\n");
			}

			String debugMessage = output.toString();
			TextView textView = new TextView(context);
			textView.setTextSize(18);
			textView.setText(debugMessage);
			textView.setPadding(padding, padding, padding, padding);
			ScrollView sv = new ScrollView(this);
			HorizontalScrollView hsv = new HorizontalScrollView(this);
			// The text sits in a horizontal scroller inside a vertical one, so both long lines and
			// many entries can scroll.
			hsv.addView(textView);
			sv.addView(hsv);
			new EdgeToEdgeAlertDialogBuilder(context)
					.setTitle(R.string.menu_debug)
					.setView(sv)
					.setPositiveButton(R.string.button_ok, null)
					.show();
		}
		if (item.getItemId() == 3) {
			// The toggle reads the current value and writes its negation; apply updates the
			// in-memory preferences at once, so the reads just below already see the new value.
			context.getSharedPreferences("globalprefs", Context.MODE_PRIVATE).edit()
					.putBoolean("DEBUG_LOGFILE_ENABLED", !context.getSharedPreferences("globalprefs", Context.MODE_PRIVATE).getBoolean("DEBUG_LOGFILE_ENABLED", false))
					.apply();
			item.setChecked(context.getSharedPreferences("globalprefs", Context.MODE_PRIVATE).getBoolean("DEBUG_LOGFILE_ENABLED", false));
			// The static flag mirrors the stored preference, so other code checking
			// GeofenceUtils.debugLogEnabled sees the change without reading preferences.
			GeofenceUtils.debugLogEnabled = context.getSharedPreferences("globalprefs", Context.MODE_PRIVATE).getBoolean("DEBUG_LOGFILE_ENABLED", false);
		}
		// Every item is reported as handled, including ids other than 1 and 3.
		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The battery row shows as granted when this package is exempt from battery optimizations.
		boolean isIgnoringBatteryOptimizations = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName());
		batteryOptimizationRow.updateState(isIgnoringBatteryOptimizations);

		Object permissions = firstPermissionRow.button.getTag(R.id.tag_status_permissions);
		// The tag cast is guarded, so a tag that is not a String array reaches checkPermissions as
		// null.
		String[] gPermissions = permissions instanceof String[] ? (String[]) permissions : null;
		boolean gStatus = GeofenceUtils.checkPermissions(firstPermissionRow.activity, gPermissions);
		firstPermissionRow.updateState(gStatus);

		permissions = secondPermissionRow.button.getTag(R.id.tag_status_permissions);
		gPermissions = permissions instanceof String[] ? (String[]) permissions : null;
		gStatus = GeofenceUtils.checkPermissions(secondPermissionRow.activity, gPermissions);
		secondPermissionRow.updateState(gStatus);

		permissions = thirdPermissionRow.button.getTag(R.id.tag_status_permissions);
		gPermissions = permissions instanceof String[] ? (String[]) permissions : null;
		gStatus = GeofenceUtils.checkPermissions(thirdPermissionRow.activity, gPermissions);
		thirdPermissionRow.updateState(gStatus);

		// The first row's status is checked again, and if foreground location is not granted, the
		// background-location button is disabled.
		permissions = firstPermissionRow.button.getTag(R.id.tag_status_permissions);
		gPermissions = permissions instanceof String[] ? (String[]) permissions : null;
		gStatus = GeofenceUtils.checkPermissions(firstPermissionRow.activity, gPermissions);
		if (!gStatus) {
			secondPermissionRow.button.setEnabled(false);
		}
	}
}
