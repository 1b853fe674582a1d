/*
 * Holds six strings that describe one access point, set once in the constructor and read back
 * through matching getters. There is no validation, equality or other behaviour.
 */
package com.zentaro.megracloud;

/**
 * An access point that a tracker can use, with the country it belongs to.
 */
public class GpsTrackerAuxApnItem {
    private final String _identifier;
    private final String _description;
    private final String _country;
    private final String _hostname;
    private final String _username;
    private final String _password;

    /**
     * Stores each argument as passed, null included, with no checks. The order is identifier,
     * description, country, hostname, username, password, so two swapped String arguments compile
     * without error.
     */
    public GpsTrackerAuxApnItem(final String identifier, final String description, final String country, final String hostname, final String username, final String password) {
        _identifier = identifier;
        _description = description;
        _country = country;
        _hostname = hostname;
        _username = username;
        _password = password;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getDescription() {
        return _description;
    }

    public String getCountry() {
        return _country;
    }

    public String getHostname() {
        return _hostname;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }
}
