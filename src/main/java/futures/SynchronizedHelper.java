package futures;

import geofence.support.GeofenceUtils;

/**
 * Lock-based variant of the helper operations. All three swaps lock the same future object.
 */
public final class SynchronizedHelper extends GeofenceUtils {
    @Override
    public final boolean accept(FutureState future, ListenerNode expect) {
        ListenerNode update = ListenerNode.EMPTY;
        boolean instructionMoved = false;

        synchronized (future) {
            // Identity comparison. Equal but distinct objects do not match.
            if (future.listeners == expect) {
                future.listeners = update;
                instructionMoved = true;
            }
        }

        return instructionMoved;
    }

    @Override
    public final boolean compare(FutureState future, Object expect, Object update) {
        boolean instructionMoved = false;

        synchronized (future) {
            if (future.value == expect) {
                future.value = update;
                instructionMoved = true;
            }
        }

        return instructionMoved;
    }

    @Override
    public final boolean compareItems(FutureState future, Waiter expect, Waiter update) {
        boolean instructionMoved = false;

        synchronized (future) {
            if (future.waiters == expect) {
                future.waiters = update;
                instructionMoved = true;
            }
        }

        return instructionMoved;
    }

    @Override
    public final void onReplace(Waiter node, Waiter update) {
        // A plain write under no lock. Waiter's fields are volatile.
        node.next = update;
    }

    @Override
    public final void onThreadChange(Waiter node, Thread update) {
        node.thread = update;
    }
}
