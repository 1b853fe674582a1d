/*
 * Holds a contact's numeric type, name and phone number as given at construction; type is an
 * unchecked int and the strings may be null.
 */
package com.zentaro.megracloud;

/**
 * A phone contact of a tracker.
 */
public class GpsTrackerContactItem {
    private final int _type;
    private final String _name;
    private final String _phone;

    public GpsTrackerContactItem(final int type, final String name, final String phone) {
        _type = type;
        _name = name;
        _phone = phone;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getPhone() {
        return _phone;
    }
}
