/*
 * Carries a model's identifier and description plus four integer limits, all fixed at construction
 * and returned unchanged by getters; nothing else is computed.
 */
package com.zentaro.megracloud;

/**
 * A tracker model with how many geofences and contacts of each type it holds.
 */
public class GpsTrackerAuxModelItem {
    private final String _identifier;
    private final String _description;
    private final int _limitGeoFences;
    private final int _limitSosContacts;
    private final int _limitFamilyContacts;
    private final int _limitWhitelistContacts;

    /**
     * The four limits are plain ints with no range check, so zero or negative values are kept as
     * given. They follow the order geofences, SOS, family, whitelist, and because all share one
     * type, swapping two arguments is not caught at compile time.
     */
    public GpsTrackerAuxModelItem(final String identifier, final String description, final int limitGeoFences, final int limitSosContacts, final int limitFamilyContacts, final int limitWhitelistContacts) {
        _identifier = identifier;
        _description = description;
        _limitGeoFences = limitGeoFences;
        _limitSosContacts = limitSosContacts;
        _limitFamilyContacts = limitFamilyContacts;
        _limitWhitelistContacts = limitWhitelistContacts;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getDescription() {
        return _description;
    }

    public int getLimitGeoFences() {
        return _limitGeoFences;
    }

    public int getLimitSosContacts() {
        return _limitSosContacts;
    }

    public int getLimitFamilyContacts() {
        return _limitFamilyContacts;
    }

    public int getLimitWhitelistContacts() {
        return _limitWhitelistContacts;
    }
}
