/*
 * Plain mutable record of one location: id, latitude, longitude and radius.
 */
package model;

public final class LocationSample {
    public int id;
    public double latitude;
    public double longitude;
    public int radius;

}
