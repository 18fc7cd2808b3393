/*
 * An immutable value; callerPackage becomes the owners key and the prefix of every geofence
 * request id.
 */
package core;

/**
 * One bind or query call of an owner app: the call's version and the caller's package.
 */
public final class BindConfig {
    public final int version;
    public final String callerPackage;

    public BindConfig(int version, String callerPackage) {
        this.version = version;
        this.callerPackage = callerPackage;
    }
}
