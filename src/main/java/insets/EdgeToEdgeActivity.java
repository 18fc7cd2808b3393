package insets;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base Activity that makes its content view fit system windows on API 35 and above.
 */
public abstract class EdgeToEdgeActivity extends Activity {

    private void setEdgeToEdgeLayout(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= 35) {
                // Below API 35 the view is left unchanged.
                view.setFitsSystemWindows(true);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setEdgeToEdgeLayout(view);
    }

    /**
     * Overridden to ensure setContentView(View) is always called,
     * routing all layout inflation through the edge-to-edge handler above.
     */
    @Override public final void setContentView(int layoutResID) {
        // With a null root, the layout's root layout params are not applied. The view then goes
        // through setContentView(View) for the fitting step.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view); // calls above
    }
}
