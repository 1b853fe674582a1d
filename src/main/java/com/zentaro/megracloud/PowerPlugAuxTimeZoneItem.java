package com.zentaro.megracloud;

/**
 * A time zone as listed by PowerPlugAccessor.auxTimeZoneGet.
 */
public class PowerPlugAuxTimeZoneItem {
    private final String _name;

    public PowerPlugAuxTimeZoneItem(final String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
