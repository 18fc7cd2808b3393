// Stand-in for the location client library's call builder, which can't be had here.
package androidx.fragment.app;

public final class a_2 {
    /** Whether the call may run while the service is still connecting; the stand-in is always connected. */
    public boolean b;
    /** The key of the service method that the call runs. */
    public int c;
    /** The request that the call hands to the service. */
    public Object d;

    /** Builds the call: the stand-in's call is the builder itself. */
    public a_2 a() {
        return this;
    }
}
