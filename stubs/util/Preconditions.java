// Stand-in for the argument check of the location client library, which can't be had here.
package util;

public final class Preconditions {

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
