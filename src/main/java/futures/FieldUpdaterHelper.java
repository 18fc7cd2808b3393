/*
 * Implements the GeofenceUtils atomic operations on FutureState and Waiter fields using
 * AtomicReferenceFieldUpdater instances handed to the constructor. Each of the three
 * compare-and-set methods retries while the field still holds the expected reference, returns true
 * once its swap succeeds, and returns false as soon as another value is seen. setNext and
 * setThread use lazySet, an ordered write whose visibility to other threads may be delayed.
 */
package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import geofence.support.GeofenceUtils;

public final class FieldUpdaterHelper extends GeofenceUtils {
    public final AtomicReferenceFieldUpdater<FutureState, ListenerNode> listenersUpdater;
    public final AtomicReferenceFieldUpdater<FutureState, Object> valueUpdater;
    public final AtomicReferenceFieldUpdater<FutureState, Waiter> waitersUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater;

    /**
     * The parameters come in the order thread, next, waiters, listeners, value, which differs from
     * the field order, so callers must pass them in this order.
     */
    public FieldUpdaterHelper(AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater,
                       AtomicReferenceFieldUpdater<Waiter, Waiter> waiterNextUpdater,
                       AtomicReferenceFieldUpdater<FutureState, Waiter> waitersUpdater,
                       AtomicReferenceFieldUpdater<FutureState, ListenerNode> listenersUpdater,
                       AtomicReferenceFieldUpdater<FutureState, Object> valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = waiterNextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean compareAndSetEntry(FutureState future, ListenerNode expect) {
        boolean done = false;
        // The listener list is always swapped to the EMPTY marker; callers choose only the
        // expected value.
        ListenerNode update = ListenerNode.EMPTY;

        while (!done) {
            if (listenersUpdater.compareAndSet(future, expect, update)) {
                done = true;
                continue;
            }

            // A failed swap is retried only while the field still equals expect; if the field
            // holds anything else, another thread has changed it, and the method reports false.
            done = listenersUpdater.get(future) != expect;

            if (done) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean compareAndSetValue(FutureState future, Object expect, Object update) {
        boolean done = false;

        while (!done) {
            if (valueUpdater.compareAndSet(future, expect, update)) {
                done = true;
                continue;
            }

            done = valueUpdater.get(future) != expect;

            if (done) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean compareAndSetNode(FutureState future, Waiter expect, Waiter update) {
        boolean done = false;

        while (!done) {
            if (waitersUpdater.compareAndSet(future, expect, update)) {
                done = true;
                continue;
            }

            done = waitersUpdater.get(future) != expect;

            if (done) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void setNext(Waiter node, Waiter update) {
        // lazySet stores the link without a full volatile fence, but later writes by this thread
        // cannot be reordered before it.
        nextUpdater.lazySet(node, update);
    }

    @Override
    public final void setThread(Waiter node, Thread update) {
        // Same lazy write as setNext, for the waiter's thread field.
        threadUpdater.lazySet(node, update);
    }
}
