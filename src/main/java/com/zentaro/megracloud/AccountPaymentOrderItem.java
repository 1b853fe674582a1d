/*
 * An immutable order record with an int id, type and creation time. Unlike the offer and price
 * items, this class keeps the date as an int.
 */
package com.zentaro.megracloud;

/**
 * An order made for an offer.
 */
public class AccountPaymentOrderItem {
    private final int _id;
    private final int _type;
    private final int _dateCreated;

    public AccountPaymentOrderItem(final int id, final int type, final int dateCreated) {
        _id = id;
        _type = type;
        _dateCreated = dateCreated;
    }

    public int getId() {
        return _id;
    }

    public int getType() {
        return _type;
    }

    public int getDateCreated() {
        return _dateCreated;
    }
}
