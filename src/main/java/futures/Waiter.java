package futures;

public final class Waiter {
    /**
     * Uses the int constructor, so no thread is registered through FutureState.HELPER.
     */
    public static final Waiter SENTINEL = new Waiter(0);
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter() {
        FutureState.HELPER.setThread(this, Thread.currentThread());
    }

    // Creates a waiter without registering the current thread
    public Waiter(int ignored) {}
}
