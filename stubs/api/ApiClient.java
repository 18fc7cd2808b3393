// Stand-in for the location client library's API client, which can't be had here.
package api;

import androidx.fragment.app.a_2;

import tasks.PendingTask;

public abstract class ApiClient {

    /** Runs the call on the service; mode 1 is a call that changes the service's state. */
    public abstract PendingTask execute(int mode, a_2 call);
}
