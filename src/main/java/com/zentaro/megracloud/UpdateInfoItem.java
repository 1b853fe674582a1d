/*
 * Holds one update package as final fields set once by the constructor and returned unchanged by
 * the getters. No argument is checked or converted, so the index comes back exactly as it was
 * passed in.
 */
package com.zentaro.megracloud;

/**
 * A package that info lists. index is what download takes.
 */
public class UpdateInfoItem {
    private final int _index;
    private final String _productName;
    private final boolean _packageImportant;
    /**
     * The version is a bare long. Nothing in this class compares versions, so any ordering of
     * packages is left to the caller.
     */
    private final long _packageVersion;
    private final String _packageDescription;
    /**
     * The address is stored as an opaque string; nothing here parses or resolves it.
     */
    private final String _packageAddress;

    public UpdateInfoItem(final int index, final String productName, final boolean packageImportant, final long packageVersion, final String packageDescription, final String packageAddress) {
        _index = index;
        _productName = productName;
        _packageImportant = packageImportant;
        _packageVersion = packageVersion;
        _packageDescription = packageDescription;
        _packageAddress = packageAddress;
    }

    public int getIndex() {
        return _index;
    }

    public String getProductName() {
        return _productName;
    }

    public boolean getPackageImportant() {
        return _packageImportant;
    }

    public long getPackageVersion() {
        return _packageVersion;
    }

    public String getPackageDescription() {
        return _packageDescription;
    }

    public String getPackageAddress() {
        return _packageAddress;
    }
}
