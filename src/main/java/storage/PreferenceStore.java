/*
 * Each instance opens the same private file; GeofenceHelper reads responsiveness and loitering
 * from it, and tests write into it.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's own settings, kept in the "globalprefs" file.
 */
public final class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("globalprefs", Context.MODE_PRIVATE);
    }
}
