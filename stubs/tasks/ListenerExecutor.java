// Stand-in for the location client library's listener executor, which can't be had here.
package tasks;

public interface ListenerExecutor {
    void execute(Runnable command);
}
