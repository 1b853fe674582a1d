/*
 * Pairs a model identifier and description with the number of sockets the model has, fixed at
 * construction and returned by getters.
 */
package com.zentaro.megracloud;

/**
 * A power plug model as listed by PowerPlugAccessor.auxModelGet.
 */
public class PowerPlugAuxModelItem {
    private final String _identifier;
    private final String _description;
    /**
     * This is an unchecked int, so zero or negative counts are stored as given.
     */
    private final int _socketCount;

    public PowerPlugAuxModelItem(final String identifier, final String description, final int socketCount) {
        _identifier = identifier;
        _description = description;
        _socketCount = socketCount;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getDescription() {
        return _description;
    }

    public int getSocketCount() {
        return _socketCount;
    }
}
