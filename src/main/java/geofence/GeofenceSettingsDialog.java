/*
 * Builds the geofence settings popup in code: a label and number field each for responsiveness and
 * loitering seconds, a help link and an apply button, stacked vertically inside a scroll view. The
 * fields are public because ConfigClickListener reads them when the apply button is clicked, and
 * the input fields exist only after onCreate has run. Stored values are cleaned up before display
 * by the same range rules the listener applies when comparing before and after saving.
 */
package geofence;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendatix.timerec.plugin9.R;
import com.fendatix.timerec.plugin9.ui.GeofenceSupportMainActivity;

import insets.EdgeInsetsHelper;
import storage.PreferenceStore;

/**
 * a simple config dialog popup
 */
public final class GeofenceSettingsDialog extends Dialog {

	public LinearLayout content;
	public EditText responsivenessInput;
	public EditText loiterInput;
	public final GeofenceSupportMainActivity activity;
	public final PreferenceStore prefs;
	public final int padding;

	public GeofenceSettingsDialog(GeofenceSupportMainActivity activity) {
		super(activity);
		this.activity = activity;
		prefs = new PreferenceStore(activity);
		// Margin dimension in pixels, truncated to int; used for the label top padding, the
		// content border and, tripled, above and below the link.
		padding = (int) activity.getResources().getDimension(R.dimen.margin);
	}

	public final TextView createLabel(int id) {
		TextView t = new TextView(activity);
		t.setTextColor(activity.getColor(R.color.black));
		t.setText(id);
		t.setPadding(0, padding, 0, 0);
		t.setTextSize(13f);
		t.setTypeface(Typeface.DEFAULT_BOLD);
		return t;
	}

	public final EditText createNumberField(int value, boolean zeroIsDefault) {
		EditText ret = new EditText(activity);
		// With zeroIsDefault set, 0 shows as an empty field: createNumberField(0, true) gives an
		// empty field, createNumberField(0, false) shows 0.
		if (!zeroIsDefault || (value != 0)) {
			ret.setText(Integer.toString(value));
		} else {
			ret.setText("");
		}
		ret.setInputType(InputType.TYPE_CLASS_NUMBER);
		return ret;
	}

	public final void initDialog(Bundle savedInstanceState) {
		// Runs the base Dialog.onCreate, then on API 35 and above makes the window's decor view
		// pad itself by the system insets.
		super.onCreate(savedInstanceState);
		EdgeInsetsHelper.apply(this);
	}

	@Override public final void onCreate(Bundle savedInstanceState) {
		initDialog(savedInstanceState);
		setTitle(R.string.geofencePlugin_msg_settings_title);

		content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);
		content.addView(createLabel(R.string.geofencePlugin_msg_settings_resp));
		SharedPreferences sp = prefs.preferences;
        int val = sp.getInt("RESPONSIVENESS_SECS",0);
		// Responsiveness 0 means unset and shows as an empty field; any other value outside
		// 30..600 is reset to 0, so a stored 15 shows as empty.
		val = val == 0 || val >= 30 && val <= 600 ? val : 0;
		responsivenessInput = createNumberField(val, true);
		content.addView(responsivenessInput);
		content.addView(createLabel(R.string.geofencePlugin_msg_settings_loiter));
		val = sp.getInt("LOITERING_SECS", 120);
		// Loitering has no unset state: out-of-range values such as 700 fall back to 120.
		val = val >= 30 && val <= 600 ? val : 120;
		loiterInput = createNumberField(val, false);
		content.addView(loiterInput);

		TextView cmd = new TextView(activity);
		cmd.setText(R.string.geofencePlugin_config_link);
		cmd.setTextSize(13f);
		cmd.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		cmd.setTextColor(activity.getColorStateList(R.color.link_blue));
		cmd.setPadding(0, padding * 3, 0, padding * 3);
		// Mode 0 makes the listener open the help address, while mode 1 on the button saves and
		// dismisses.
		cmd.setOnClickListener(new ConfigClickListener(this, 0));
		content.addView(cmd);

		final Button applyButton = new Button(activity);
		applyButton.setText(R.string.geofencePlugin_msg_settings_b);
		applyButton.setOnClickListener(new ConfigClickListener(this, 1));
		content.addView(applyButton);

		ScrollView sv = new ScrollView(activity);
		sv.addView(content);

		setContentView(sv);
	}

	@Override public final void show() {
		super.show();
		// Full width, with height fitted to the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
