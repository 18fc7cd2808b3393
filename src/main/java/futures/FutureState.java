/*
 * Chooses, once at class load, how futures update their volatile fields atomically. The field
 * updaters are made by field name, so the strings must match the Waiter and FutureState field
 * names exactly. Any Throwable while making them, including one from a renamed field, selects
 * SynchronizedHelper instead, without any error being reported.
 */
package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import geofence.support.GeofenceUtils;

public class FutureState {
    /**
     * The lock-free helper, or the lock-based one where the field updaters cannot be made.
     */
    public static final GeofenceUtils HELPER;

    static {
        GeofenceUtils helper;
        try {
            helper = new FieldUpdaterHelper(
                    AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "thread"),
                    AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "next"),
                    AtomicReferenceFieldUpdater.newUpdater(FutureState.class, Waiter.class, "waiters"),
                    AtomicReferenceFieldUpdater.newUpdater(FutureState.class, ListenerNode.class, "listeners"),
                    AtomicReferenceFieldUpdater.newUpdater(FutureState.class, Object.class, "value"));
        } catch (Throwable t) {
            helper = new SynchronizedHelper();
        }
        HELPER = helper;
    }

    /**
     * Volatile because AtomicReferenceFieldUpdater accepts only volatile fields.
     */
    public volatile ListenerNode listeners;
    public volatile Object value;
    public volatile Waiter waiters;
}
