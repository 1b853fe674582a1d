/*
 * An immutable record of one payment offer. Every field is final and set only in the constructor,
 * so an instance never changes after it is built. The getters return the stored values as they
 * are, and nothing checks or converts them.
 */
package com.zentaro.megracloud;

/**
 * An offer to pay for an item at a price, with its tokens and state; dateCreated is in seconds since 1970.
 */
public class AccountPaymentOfferItem {
    /**
     * The int id of this offer.
     */
    private final int _id;
    /**
     * Identifies the item being offered. It is the same kind of string as AccountPaymentItemItem's
     * identifier.
     */
    private final String _itemIdentifier;
    private final String _currencySymbol;
    /**
     * The price amount comes with two quantity-and-unit pairs, one for the length and one for the
     * renewal. These are the same fields that AccountPaymentPriceItem holds.
     */
    private final int _priceAmount;
    private final int _priceLengthQuantity;
    private final int _priceLengthUnit;
    private final int _priceRenewalQuantity;
    private final int _priceRenewalUnit;
    /**
     * Two tokens kept as plain strings: one for the charge and one for the payment.
     */
    private final String _tokenCharge;
    private final String _tokenPayment;
    /**
     * The offer's state is an int code; this class defines no names for its values.
     */
    private final int _state;
    private final long _dateCreated;

    public AccountPaymentOfferItem(final int id, final String itemIdentifier, final String currencySymbol, final int priceAmount, final int priceLengthQuantity, final int priceLengthUnit, final int priceRenewalQuantity, final int priceRenewalUnit, final String tokenCharge, final String tokenPayment, final int state, final long dateCreated) {
        _id = id;
        _itemIdentifier = itemIdentifier;
        _currencySymbol = currencySymbol;
        _priceAmount = priceAmount;
        _priceLengthQuantity = priceLengthQuantity;
        _priceLengthUnit = priceLengthUnit;
        _priceRenewalQuantity = priceRenewalQuantity;
        _priceRenewalUnit = priceRenewalUnit;
        _tokenCharge = tokenCharge;
        _tokenPayment = tokenPayment;
        _state = state;
        _dateCreated = dateCreated;
    }

    public int getId() {
        return _id;
    }

    public String getItemIdentifier() {
        return _itemIdentifier;
    }

    public String getCurrencySymbol() {
        return _currencySymbol;
    }

    public int getPriceAmount() {
        return _priceAmount;
    }

    public int getPriceLengthQuantity() {
        return _priceLengthQuantity;
    }

    public int getPriceLengthUnit() {
        return _priceLengthUnit;
    }

    public int getPriceRenewalQuantity() {
        return _priceRenewalQuantity;
    }

    public int getPriceRenewalUnit() {
        return _priceRenewalUnit;
    }

    public String getTokenCharge() {
        return _tokenCharge;
    }

    public String getTokenPayment() {
        return _tokenPayment;
    }

    public int getState() {
        return _state;
    }

    public long getDateCreated() {
        return _dateCreated;
    }
}
