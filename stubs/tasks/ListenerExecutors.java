// Stand-in for the location client library's executors, which can't be had here.
package tasks;

import android.os.Handler;
import android.os.Looper;

public final class ListenerExecutors {
    /** Runs each listener on the main thread. */
    public static final ListenerExecutor defaultExecutor =
            command -> new Handler(Looper.getMainLooper()).post(command);
}
