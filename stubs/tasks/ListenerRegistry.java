// Stand-in for the location client library's listener queue of a task, which can't be had here.
package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ListenerRegistry {
    public final Queue<TaskListener> queue = new ConcurrentLinkedQueue<>();

    public void add(TaskListener listener) {
        queue.add(listener);
    }
}
