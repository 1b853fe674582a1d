package com.zentaro.megracloud;

/**
 * A Redirector device as listed by RedirectorAccessor.deviceGet. getClass_ keeps the underscore
 * because getClass is Object's.
 */
public class RedirectorDeviceItem {
    private final String _endpoint;
    private final String _name;
    private final String _class;

    public RedirectorDeviceItem(final String endpoint, final String name, final String class_) {
        _endpoint = endpoint;
        _name = name;
        _class = class_;
    }

    public String getEndpoint() {
        return _endpoint;
    }

    public String getName() {
        return _name;
    }

    public String getClass_() {
        return _class;
    }
}
