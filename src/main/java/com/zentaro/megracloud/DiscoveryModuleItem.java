/*
 * An immutable module entry: an int type, a name and an enabled flag. All three are final and set
 * only in the constructor.
 */
package com.zentaro.megracloud;

/**
 * A discovery module as moduleInfo reports it.
 */
public class DiscoveryModuleItem {
    private final int _type;
    private final String _name;
    private final boolean _enabled;

    public DiscoveryModuleItem(final int type, final String name, final boolean enabled) {
        _type = type;
        _name = name;
        _enabled = enabled;
    }

    public int getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public boolean getEnabled() {
        return _enabled;
    }
}
