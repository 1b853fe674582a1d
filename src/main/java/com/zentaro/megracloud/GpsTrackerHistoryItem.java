/*
 * Records one reported position as type, coordinates, address and recording time, all set once by
 * the constructor and read back unchanged.
 */
package com.zentaro.megracloud;

/**
 * A position that a tracker reported, in millionths of a degree; dateRecorded is in seconds since 1970.
 */
public class GpsTrackerHistoryItem {
    private final int _type;
    /**
     * Uses the same scale as the device status position, so 52.520008 degrees is stored as
     * 52520008.
     */
    private final int _latitude;
    private final int _longitude;
    private final String _address;
    /**
     * A long keeps seconds since 1970 past the signed 32-bit limit in 2038.
     */
    private final long _dateRecorded;

    public GpsTrackerHistoryItem(final int type, final int latitude, final int longitude, final String address, final long dateRecorded) {
        _type = type;
        _latitude = latitude;
        _longitude = longitude;
        _address = address;
        _dateRecorded = dateRecorded;
    }

    public int getType() {
        return _type;
    }

    public int getLatitude() {
        return _latitude;
    }

    public int getLongitude() {
        return _longitude;
    }

    public String getAddress() {
        return _address;
    }

    public long getDateRecorded() {
        return _dateRecorded;
    }
}
