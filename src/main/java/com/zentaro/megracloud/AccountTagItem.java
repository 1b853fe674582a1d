package com.zentaro.megracloud;

/**
 * A tag of the account: a value stored under a group and a name.
 */
public class AccountTagItem {
    private final String _group;
    private final String _name;
    private final String _value;

    public AccountTagItem(final String group, final String name, final String value) {
        _group = group;
        _name = name;
        _value = value;
    }

    public String getGroup() {
        return _group;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
