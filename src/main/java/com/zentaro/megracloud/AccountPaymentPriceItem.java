/*
 * An immutable price record. Every field is final and set only in the constructor. It links an
 * item identifier and a currency symbol to an int amount. The amount has a length and a renewal,
 * each given as a quantity with an int unit code.
 */
package com.zentaro.megracloud;

/**
 * The price of an item in a currency for a length and renewal; the dates are seconds since 1970.
 */
public class AccountPaymentPriceItem {
    private final String _itemIdentifier;
    private final String _currencySymbol;
    private final int _amount;
    /**
     * The length quantity and unit belong together. _lengthUnit is an int code that this class
     * does not interpret.
     */
    private final int _lengthQuantity;
    private final int _lengthUnit;
    /**
     * The renewal quantity and unit form a pair in the same way as the length fields.
     */
    private final int _renewalQuantity;
    private final int _renewalUnit;
    /**
     * The price is valid in the window from _dateValidFrom to _dateValidTo. Both are long seconds,
     * so they need multiplying by 1000 before use as Java milliseconds.
     */
    private final long _dateValidFrom;
    private final long _dateValidTo;

    public AccountPaymentPriceItem(final String itemIdentifier, final String currencySymbol, final int amount, final int lengthQuantity, final int lengthUnit, final int renewalQuantity, final int renewalUnit, final long dateValidFrom, final long dateValidTo) {
        _itemIdentifier = itemIdentifier;
        _currencySymbol = currencySymbol;
        _amount = amount;
        _lengthQuantity = lengthQuantity;
        _lengthUnit = lengthUnit;
        _renewalQuantity = renewalQuantity;
        _renewalUnit = renewalUnit;
        _dateValidFrom = dateValidFrom;
        _dateValidTo = dateValidTo;
    }

    public String getItemIdentifier() {
        return _itemIdentifier;
    }

    public String getCurrencySymbol() {
        return _currencySymbol;
    }

    public int getAmount() {
        return _amount;
    }

    public int getLengthQuantity() {
        return _lengthQuantity;
    }

    public int getLengthUnit() {
        return _lengthUnit;
    }

    public int getRenewalQuantity() {
        return _renewalQuantity;
    }

    public int getRenewalUnit() {
        return _renewalUnit;
    }

    public long getDateValidFrom() {
        return _dateValidFrom;
    }

    public long getDateValidTo() {
        return _dateValidTo;
    }
}
