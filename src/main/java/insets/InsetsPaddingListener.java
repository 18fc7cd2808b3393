package insets;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/**
 * Applies padding adjustments based on system window insets.
 * <p>
 * The system bar, IME and display cutout insets are added to the original
 * padding of the target view whenever the insets change.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {

    public final EdgeInsetsHelper owner;
    /**
     * Original padding as left, top, right, bottom. It is fixed, so repeated inset passes never
     * stack onto earlier results.
     */
    public final int[] paddings;

    public InsetsPaddingListener(EdgeInsetsHelper owner, int[] paddings) {
        this.owner = owner;
        this.paddings = paddings;
    }

    @Override public final WindowInsets onApplyWindowInsets(View view, final WindowInsets insets) {
        int systemTypes = WindowInsets.Type.systemBars()
                | WindowInsets.Type.ime()
                | WindowInsets.Type.displayCutout();
        // One combined Insets for all three types. E.g. a status bar top of 24 plus an original
        // top padding of 16 gives a top padding of 40.
        Insets systemBars = insets.getInsets(systemTypes);
        int[] i = new int[]{
                systemBars.left, // 0 = left
                systemBars.top, // 1 = top
                systemBars.right, // 2 = right
                systemBars.bottom, // 3 = bottom
        };
        int[] p = paddings;
        ((View) owner.target).setPadding( // apply padding
                i[0] + p[0],
                i[1] + p[1],
                i[2] + p[2],
                i[3] + p[3]);
        // Returned unconsumed so child views still receive the same insets.
        return insets; // return not consumed
    }
}
