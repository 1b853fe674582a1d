/*
 * An immutable payable item: identifier, description and an int charging mode. All three are final
 * and set only in the constructor.
 */
package com.zentaro.megracloud;

/**
 * An item that can be paid for, with its charging mode.
 */
public class AccountPaymentItemItem {
    private final String _identifier;
    private final String _description;
    private final int _chargingMode;

    public AccountPaymentItemItem(final String identifier, final String description, final int chargingMode) {
        _identifier = identifier;
        _description = description;
        _chargingMode = chargingMode;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getDescription() {
        return _description;
    }

    public int getChargingMode() {
        return _chargingMode;
    }
}
