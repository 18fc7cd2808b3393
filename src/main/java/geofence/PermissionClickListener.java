/*
 * Handles the action buttons of the main screen by mode: mode 0 runs the action of a status
 * button, mode 1 opens the geofence settings dialog, and any other mode opens this app's system
 * details page. Status buttons are told apart by their view id, which doClick compares against
 * string resource ids.
 */
package geofence;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.fendatix.timerec.plugin9.R;
import com.fendatix.timerec.plugin9.ui.GeofenceSupportMainActivity;

/**
 * handles click events on the action buttons
 */
public final class PermissionClickListener implements View.OnClickListener {

	public final int mode;
	public final GeofenceSupportMainActivity activity;
	
	public PermissionClickListener (GeofenceSupportMainActivity activity, int mode) {
		this.mode = mode;
		this.activity=activity;
	}
	
	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0:
				// The view's tag_status_button_updater tag must hold a StatusButtonUpdater.
				doClick((StatusButtonUpdater) v.getTag(R.id.tag_status_button_updater));
				break;
			case 1:
				new GeofenceSettingsDialog(activity.context).show();
				break;
			default:
                Context ctx = activity.context;
				Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
				ctx.startActivity(i);
		} 
	}

	void doClick(StatusButtonUpdater helper) {
		boolean handled = false;
		Context context;
		int id = helper.button.getId();
		// Asks the system to exempt this package from battery optimization; if no screen handles
		// that request, a toast shows the exception instead of crashing.
		if (id == R.string.battery_optimization) {
			context = activity.context;
			try {
				Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:"+context.getPackageName()));
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, "Error: "+ex.toString(), Toast.LENGTH_SHORT).show();
			}
			handled = true;
		} else if (id == R.string.geofencePlugin_button_settings) {
			context = activity.context;
			Uri uri = Uri.fromParts("package", context.getPackageName(), null);
			Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
			context.startActivity(i);
			handled = true;
		}

		// Every other status button asks for the permissions stored in its tag_status_permissions
		// tag; a missing or non-array tag does nothing, and the result comes back with request
		// code 101.
		if (!handled) {
			Object obj = helper.button.getTag(R.id.tag_status_permissions);
			String[] approvals = obj instanceof String[] ? (String[]) obj : null;
			if (approvals != null) {
				activity.self.requestPermissions(approvals, 101);
			}
		}
	}
	
}
