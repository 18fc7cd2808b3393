/*
 * Reacts to clicks in the geofence settings dialog: mode 0 hands a fixed help address to
 * ParcelWriter.openUrl, and any other mode saves both number fields and closes the dialog. Saving
 * builds a "responsiveness|loitering" string from the normalized stored values before and after
 * the write, and only a real change sends the setup-changed message.
 */
package geofence;

import android.content.SharedPreferences;
import android.view.View;

import com.fendatix.timerec.plugin9.R;

import geofence.support.GeofenceUtils;
import geofence.support.ParcelWriter;

/**
 * handles click events for the config window  
 */
public final class ConfigClickListener implements View.OnClickListener {

	public final int mode;
	public final GeofenceSettingsDialog dialog;
	
	public ConfigClickListener (GeofenceSettingsDialog dialog, int mode) {
		this.mode = mode;
		this.dialog=dialog;
	}
	
	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0:
				String helpUrl = "https://app-vendor.example/misc/fwd_external.html?req=geofencing";
				ParcelWriter.openUrl(dialog.activity, helpUrl);
				break;
			default:
				SharedPreferences sp = dialog.prefs.preferences;
				StringBuilder beforeBuilder = new StringBuilder();
				int resp = sp.getInt("RESPONSIVENESS_SECS", 0);
				// Same rules the dialog uses for display: responsiveness 0 stays 0 and other
				// values outside 30..600 count as 0, while loitering outside 30..600 counts as
				// 120, so stored 45 and 700 give 45|120.
				beforeBuilder.append(resp != 0 && (resp < 30 || resp > 600) ? 0 : resp).append("|");
				int loiter = sp.getInt("LOITERING_SECS", 120);
				String before = beforeBuilder.append(loiter < 30 || loiter > 600 ? 120 : loiter).toString();

				SharedPreferences.Editor editor = sp.edit();
				int newResp = 0;
				// Empty or non-numeric input leaves 0, so a blank loitering field is stored as 0
				// and later reads back as 120.
				try {
					newResp = Integer.parseInt(dialog.responsivenessInput.getText().toString().trim());
				} catch (Exception ignored) {}
				editor.putInt("RESPONSIVENESS_SECS", newResp);
				int newLoiter = 0;
				try {
					newLoiter = Integer.parseInt(dialog.loiterInput.getText().toString().trim());
				} catch (Exception ignored) {}
				editor.putInt("LOITERING_SECS", newLoiter).apply();

				StringBuilder afterBuilder = new StringBuilder();
				// apply() updates the in-memory preferences at once, so these reads see the new
				// values; blanking a stored 45 gives 0|120 against 45|120 and sends the message.
				resp = sp.getInt("RESPONSIVENESS_SECS", 0);
				afterBuilder.append(resp == 0 || resp >= 30 && resp <= 600 ? resp : 0).append("|");
				loiter = sp.getInt("LOITERING_SECS", 120);
				String after = afterBuilder.append(loiter >= 30 && loiter <= 600 ? loiter : 120).toString();
				if(!after.equals(before)){
					GeofenceUtils.sendGeofenceError(dialog.activity, R.string.geofencePlugin_msg_setup_changed, 2);
				}
				dialog.dismiss();
		}
	}
	
}
