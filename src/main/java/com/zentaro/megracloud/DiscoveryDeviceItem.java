package com.zentaro.megracloud;

/**
 * A device on the local network as search reports it. index is what the other
 * DiscoveryAccessor calls take. The class getter is getClass_ because Object.getClass is final.
 */
public class DiscoveryDeviceItem {
    private final int _index;
    private final String _identifier;
    private final int _type;
    private final int _class;

    public DiscoveryDeviceItem(final int index, final String identifier, final int type, final int class_) {
        _index = index;
        _identifier = identifier;
        _type = type;
        _class = class_;
    }

    public int getIndex() {
        return _index;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public int getType() {
        return _type;
    }

    public int getClass_() {
        return _class;
    }
}
