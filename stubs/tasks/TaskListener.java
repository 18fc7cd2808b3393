// Stand-in for the location client library's task listener entry, which can't be had here.
package tasks;

public final class TaskListener {
    public final ListenerExecutor executor;
    public final TaskCallback callback;
    /** Whether the entry waits for a failure rather than a success. */
    public final boolean failure;

    /** An entry for the task's success. */
    public TaskListener(ListenerExecutor executor, TaskCallback callback) {
        this.executor = executor;
        this.callback = callback;
        this.failure = false;
    }

    /** An entry for the task's failure; the byte only tells the two constructors apart. */
    public TaskListener(ListenerExecutor executor, TaskCallback callback, byte marker) {
        this.executor = executor;
        this.callback = callback;
        this.failure = true;
    }

    /** Runs the callback on the executor when the task's outcome is the one this entry waits for. */
    public void onComplete(PendingTask task) {
        if (failure && task.exception != null) {
            executor.execute(() -> callback.onFailure(task.exception));
        } else if (!failure && task.exception == null) {
            executor.execute(() -> callback.onSuccess(task.result));
        }
    }
}
