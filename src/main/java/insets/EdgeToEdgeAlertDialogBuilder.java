/*
 * Every dialog this builder creates gets edge-to-edge inset padding, including those from show(),
 * which goes through create().
 */
package insets;

import android.app.AlertDialog;
import android.content.Context;

public final class EdgeToEdgeAlertDialogBuilder extends AlertDialog.Builder {
    public EdgeToEdgeAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override public final AlertDialog create() {
        AlertDialog dialog = super.create();
        EdgeInsetsHelper.apply(dialog);
        return dialog;
    }
}
