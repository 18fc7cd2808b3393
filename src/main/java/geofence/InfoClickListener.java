/*
 * Handles the two info links of the main screen: mode 0 hands the privacy policy address to
 * ParcelWriter.openUrl, and any other mode shows the help text in a scrollable alert dialog with a
 * close button.
 */
package geofence;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendatix.timerec.plugin9.R;
import com.fendatix.timerec.plugin9.ui.GeofenceSupportMainActivity;

import insets.EdgeToEdgeAlertDialogBuilder;
import geofence.support.ParcelWriter;

/**
 * handles click events on the links
 */
public final class InfoClickListener implements View.OnClickListener {

    public final int mode;
    public final GeofenceSupportMainActivity activity;

    public InfoClickListener(GeofenceSupportMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ParcelWriter.openUrl(activity.context, "https://app-vendor.example/privacypolicy/en.html");
                break;
            default:
                final Context context = activity.context;
                String text = context.getString(R.string.geofencePlugin_msg_help);
                // The activity's padding is applied on all four sides of the help text.
                int padding = activity.padding;
                TextView tv = new TextView(context);
                tv.setTextSize(18.0f);
                tv.setText(text);
                tv.setPadding(padding, padding, padding, padding);
                ScrollView sv = new ScrollView(context);
                sv.addView(tv);
                // The edge-to-edge builder pads the dialog by the system insets on API 35 and
                // above; the null listener lets the close button simply dismiss it.
                new EdgeToEdgeAlertDialogBuilder(context)
                        .setTitle(R.string.geofencePlugin_msg_help_title)
                        .setView(sv)
                        .setPositiveButton(R.string.pluginglobal_button_close, null)
                        .show();
        }
    }
}
