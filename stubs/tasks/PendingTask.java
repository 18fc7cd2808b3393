// Stand-in for the location client library's task, which can't be had here.
package tasks;

public final class PendingTask {
    public final ListenerRegistry listeners = new ListenerRegistry();
    public boolean complete;
    public Object result;
    public Exception exception;

    /**
     * Unlike the library's task, completing runs no listener until notifyListeners is called.
     */
    public void setResult(Object result) {
        this.result = result;
        complete = true;
    }

    public void setException(Exception exception) {
        this.exception = exception;
        complete = true;
    }

    /** Once the outcome has come, hands it to each added listener, once, on its executor. */
    public void notifyListeners() {
        if (!complete) {
            return;
        }
        for (TaskListener listener; (listener = listeners.queue.poll()) != null; ) {
            listener.onComplete(this);
        }
    }
}
