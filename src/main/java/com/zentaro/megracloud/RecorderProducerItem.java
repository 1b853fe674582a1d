/*
 * Immutable record of one producer. The constructor copies its four arguments into final fields
 * and the getters hand them back unchanged, with no checks, so null strings or zero dates are kept
 * exactly as given.
 */
package com.zentaro.megracloud;

/**
 * A producer (a camera) as producer:get reports it. Dates are seconds since 1970.
 */
public class RecorderProducerItem {
    private final String _handle;
    private final String _name;
    private final long _dateCreated;
    private final long _dateLastTransmission;

    public RecorderProducerItem(String handle, String name, long dateCreated, long dateLastTransmission) {
        _handle = handle;
        _name = name;
        _dateCreated = dateCreated;
        _dateLastTransmission = dateLastTransmission;
    }

    public String getHandle() {
        return _handle;
    }

    public String getName() {
        return _name;
    }

    public long getDateCreated() {
        return _dateCreated;
    }

    public long getDateLastTransmission() {
        return _dateLastTransmission;
    }
}
