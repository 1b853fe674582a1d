/*
 * An immutable pair of currency symbol and name. Both fields are set once in the constructor.
 */
package com.zentaro.megracloud;

/**
 * A currency that prices are given in.
 */
public class AccountPaymentCurrencyItem {
    private final String _symbol;
    private final String _name;

    public AccountPaymentCurrencyItem(final String symbol, final String name) {
        _symbol = symbol;
        _name = name;
    }

    public String getSymbol() {
        return _symbol;
    }

    public String getName() {
        return _name;
    }
}
