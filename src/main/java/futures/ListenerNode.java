/*
 * A node type with no state; EMPTY is a single shared instance.
 */
package futures;

public final class ListenerNode {
    /**
     * The marker that a helper's compareAndSetEntry swaps into a future's listeners field.
     */
    public static final ListenerNode EMPTY = new ListenerNode();
}
