package geofence;

import android.widget.Button;

import com.fendatix.timerec.plugin9.R;
import com.fendatix.timerec.plugin9.ui.GeofenceSupportMainActivity;

/**
 * updates the state of the button when called
 */
public final class StatusButtonUpdater {

    public final GeofenceSupportMainActivity activity;
    public final Button button;

    public StatusButtonUpdater(GeofenceSupportMainActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    /** marks the button as done and disables it, or shows its plain text and enables it */
    public final void updateState(boolean actionExecuted){
        // The tag must hold an Integer string resource id; a missing tag fails on unboxing.
        int id = (int) button.getTag(R.id.tag_status_button_item);
        // When true, "✓ " is shown before the text and the button is disabled; when false, the
        // plain text is shown and it is enabled.
        button.setText((actionExecuted?"✓ ":"")+activity.getString(id));
        button.setEnabled(! actionExecuted);
    }
}
