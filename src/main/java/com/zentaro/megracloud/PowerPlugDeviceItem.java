/*
 * Holds one plug's handle, MAC, firmware, position, creation and last-contact times and model
 * identifier, set once in the constructor. The getters only return the stored values.
 */
package com.zentaro.megracloud;

/**
 * A power plug device as listed by PowerPlugAccessor.deviceGet. Positions in millionths of a
 * degree, dates in seconds since 1970.
 */
public class PowerPlugDeviceItem {
    private final String _handle;
    private final String _mac;
    private final String _firmware;
    /**
     * At a millionth of a degree per unit, -33.868820 degrees is stored as -33868820, and ±180
     * degrees is ±180,000,000, well inside the int range.
     */
    private final int _latitude;
    private final int _longitude;
    private final long _dateCreated;
    private final long _dateLastContact;
    private final String _identifierModel;

    /**
     * Stores the eight arguments with no checks; the two ints and two longs sit side by side, so a
     * swapped pair compiles.
     */
    public PowerPlugDeviceItem(final String handle, final String mac, final String firmware, final int latitude, final int longitude, final long dateCreated, final long dateLastContact, final String identifierModel) {
        _handle = handle;
        _mac = mac;
        _firmware = firmware;
        _latitude = latitude;
        _longitude = longitude;
        _dateCreated = dateCreated;
        _dateLastContact = dateLastContact;
        _identifierModel = identifierModel;
    }

    public String getHandle() {
        return _handle;
    }

    public String getMac() {
        return _mac;
    }

    public String getFirmware() {
        return _firmware;
    }

    public int getLatitude() {
        return _latitude;
    }

    public int getLongitude() {
        return _longitude;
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
}
