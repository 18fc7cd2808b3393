/*
 * Makes a dialog's window pad its content by the system bars, keyboard and display cutout on API
 * 35 and above. apply wraps the window's decor view, stops when there is none, records the view's
 * original padding and installs an InsetsPaddingListener that adds the current insets to that
 * saved padding, so repeated inset changes never pile up.
 */
package insets;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class EdgeInsetsHelper {
    public final Object target;
    public final boolean disabled;

    public EdgeInsetsHelper(String tag, boolean disabled) {
        target = tag;
        this.disabled = disabled;
    }

    public EdgeInsetsHelper(Window window) {
        View view = (window != null) ? window.getDecorView() : null;
        target = view;
        disabled = Build.VERSION.SDK_INT < 35 || (view == null);
    }

    public static void apply(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= 35) {
            dialog.getContext();
            EdgeInsetsHelper insets = new EdgeInsetsHelper(dialog.getWindow());
            if (insets.disabled) {
                return;
            }
            View target = (View) insets.target;
            int[] paddings = new int[]{
                    target.getPaddingLeft(), // 0 = left
                    target.getPaddingTop(), // 1 = top
                    target.getPaddingRight(), // 2 = right
                    target.getPaddingBottom(), // 3 = bottom
            };
            target.setOnApplyWindowInsetsListener(new InsetsPaddingListener(insets, paddings));
        }
    }
}
