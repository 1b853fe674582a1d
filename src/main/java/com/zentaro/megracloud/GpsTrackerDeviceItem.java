/*
 * Snapshots one tracker, all fixed at construction and returned by getters without conversion. It
 * holds identity strings, the last position and address, three signal or battery levels, two
 * timestamps and the identifiers of its model and access point.
 */
package com.zentaro.megracloud;

/**
 * A GPS tracker of the account with its last reported status. Positions are in millionths of a degree, dates in seconds since 1970.
 */
public class GpsTrackerDeviceItem {
    private final String _handle;
    private final String _name;
    private final String _imei;
    private final String _phone;
    private final String _firmware;
    /**
     * At a millionth of a degree per unit, 48.137154 degrees is stored as 48137154, and the full
     * longitude range of ±180 degrees becomes ±180,000,000, which fits in an int.
     */
    private final int _statusLatitude;
    private final int _statusLongitude;
    private final String _statusAddress;
    private final int _statusBatteryLevel;
    private final int _statusGpsLevel;
    private final int _statusGsmLevel;
    /**
     * Seconds since 1970 are kept in a long, so values past 2038, where a signed 32-bit count
     * overflows, are held without wrapping.
     */
    private final long _dateCreated;
    private final long _dateLastContact;
    private final String _identifierModel;
    private final String _identifierApn;

    /**
     * Takes fifteen values in field order with no checks. Latitude, longitude and the three levels
     * are adjacent ints and the two dates are adjacent longs, so a swap among them compiles and
     * goes unnoticed.
     */
    public GpsTrackerDeviceItem(final String handle, final String name, final String imei, final String phone, final String firmware, final int statusLatitude, final int statusLongitude, final String statusAddress, final int statusBatteryLevel, final int statusGpsLevel, final int statusGsmLevel, final long dateCreated, final long dateLastContact, final String identifierModel, final String identifierApn) {
        _handle = handle;
        _name = name;
        _imei = imei;
        _phone = phone;
        _firmware = firmware;
        _statusLatitude = statusLatitude;
        _statusLongitude = statusLongitude;
        _statusAddress = statusAddress;
        _statusBatteryLevel = statusBatteryLevel;
        _statusGpsLevel = statusGpsLevel;
        _statusGsmLevel = statusGsmLevel;
        _dateCreated = dateCreated;
        _dateLastContact = dateLastContact;
        _identifierModel = identifierModel;
        _identifierApn = identifierApn;
    }

    public String getHandle() {
        return _handle;
    }

    public String getName() {
        return _name;
    }

    public String getImei() {
        return _imei;
    }

    public String getPhone() {
        return _phone;
    }

    public String getFirmware() {
        return _firmware;
    }

    public int getStatusLatitude() {
        return _statusLatitude;
    }

    public int getStatusLongitude() {
        return _statusLongitude;
    }

    public String getStatusAddress() {
        return _statusAddress;
    }

    public int getStatusBatteryLevel() {
        return _statusBatteryLevel;
    }

    public int getStatusGpsLevel() {
        return _statusGpsLevel;
    }

    public int getStatusGsmLevel() {
        return _statusGsmLevel;
    }

    public long getDateCreated() {
        return _dateCreated;
    }

    public long getDateLastContact() {
        return _dateLastContact;
    }

    public String getIdentifierModel() {
        return _identifierModel;
    }

    public String getIdentifierApn() {
        return _identifierApn;
    }
}
