package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import geofence.support.GeofenceUtils;

/**
 * Implements the helper operations with lock-free field updaters.
 */
public final class FieldUpdaterHelper extends GeofenceUtils {
    public final AtomicReferenceFieldUpdater<FutureState, ListenerNode> listenersUpdater;
    public final AtomicReferenceFieldUpdater<FutureState, Object> valueUpdater;
    public final AtomicReferenceFieldUpdater<FutureState, Waiter> waitersUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater;

    /**
     * The parameter order differs from the field order: thread updater first, value updater last.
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
    public final boolean accept(FutureState future, ListenerNode expect) {
        boolean instructionMoved = false;
        // On success the listeners field is always swapped to ListenerNode.EMPTY.
        ListenerNode update = ListenerNode.EMPTY;

        // Retries while the field still holds expect. Returns false only once another value is
        // seen. Comparison is by reference, not equals().
        while (!instructionMoved) {
            if (listenersUpdater.compareAndSet(future, expect, update)) {
                instructionMoved = true;
                continue;
            }

            instructionMoved = listenersUpdater.get(future) != expect;

            if (instructionMoved) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean compare(FutureState future, Object expect, Object update) {
        boolean instructionMoved = false;

        while (!instructionMoved) {
            if (valueUpdater.compareAndSet(future, expect, update)) {
                instructionMoved = true;
                continue;
            }

            instructionMoved = valueUpdater.get(future) != expect;

            if (instructionMoved) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean compareItems(FutureState future, Waiter expect, Waiter update) {
        boolean instructionMoved = false;

        while (!instructionMoved) {
            if (waitersUpdater.compareAndSet(future, expect, update)) {
                instructionMoved = true;
                continue;
            }

            instructionMoved = waitersUpdater.get(future) != expect;

            if (instructionMoved) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void onReplace(Waiter node, Waiter update) {
        // An ordered write without an immediate visibility guarantee, cheaper than a volatile set.
        nextUpdater.lazySet(node, update);
    }

    @Override
    public final void onThreadChange(Waiter node, Thread update) {
        // Same lazy write as onReplace, for the waiter's thread field.
        threadUpdater.lazySet(node, update);
    }
}
