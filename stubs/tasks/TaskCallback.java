// Stand-in for the location client library's task listeners, which can't be had here.
package tasks;

public interface TaskCallback {
    void onSuccess(Object result);

    void onFailure(Exception exception);
}
