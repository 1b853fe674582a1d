/*
 * Holds one geofence's type, name, centre, radius and alarm flag as passed to the constructor,
 * with getters that return each value unchanged.
 */
package com.zentaro.megracloud;

/**
 * A geofence of a tracker: centre in millionths of a degree, radius, and whether crossing it sends an SMS.
 */
public class GpsTrackerGeoFenceItem {
    private final int _type;
    private final String _name;
    private final int _latitude;
    private final int _longitude;
    /**
     * The radius is an int with no check, so zero or negative values are kept as given.
     */
    private final int _radius;
    private final boolean _smsAlarm;

    public GpsTrackerGeoFenceItem(final int type, final String name, final int latitude, final int longitude, final int radius, final boolean smsAlarm) {
        _type = type;
        _name = name;
        _latitude = latitude;
        _longitude = longitude;
        _radius = radius;
        _smsAlarm = smsAlarm;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public int getLatitude() {
        return _latitude;
    }

    /**
     * Returns the centre's longitude; callers reach it only by the name getLongtitude.
     */
    public int getLongtitude() {
        return _longitude;
    }

    public int getRadius() {
        return _radius;
    }

    public boolean getSmsAlarm() {
        return _smsAlarm;
    }
}
