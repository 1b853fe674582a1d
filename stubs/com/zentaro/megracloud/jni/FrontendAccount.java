package com.zentaro.megracloud.jni;

// Stand-in for the native account frontend, the cloud's account service and its billing (in memory).

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for the native account frontend and the cloud service behind it. Contexts, accounts
 * and logins are Cloud's; the tags and payment offers of each account are kept here. Billing is a
 * plain stand-in: items, currencies and prices come from a small fixed catalogue, and an offer is
 * never paid, so no order ever exists.
 */
public final class FrontendAccount {

    public static final int CHARGING_ONCE = 1;
    public static final int CHARGING_RECURRING = 2;

    public static final int UNIT_NONE = 0;
    public static final int UNIT_MONTH = 1;
    public static final int UNIT_YEAR = 2;

    public static final int OFFER_UNPAID = 1;
    public static final int OFFER_CANCELLED = 2;

    private static final class Price {
        final String item;
        final String currency;
        final int amount;
        final int lengthQuantity;
        final int lengthUnit;
        final int renewalQuantity;
        final int renewalUnit;

        Price(String item, String currency, int amount, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit) {
            this.item = item;
            this.currency = currency;
            this.amount = amount;
            this.lengthQuantity = lengthQuantity;
            this.lengthUnit = lengthUnit;
            this.renewalQuantity = renewalQuantity;
            this.renewalUnit = renewalUnit;
        }
    }

    private static final class Offer {
        final int id;
        final Price price;
        final String tokenCharge;
        final long dateCreated;
        int state = OFFER_UNPAID;

        Offer(int id, Price price, String tokenCharge, long dateCreated) {
            this.id = id;
            this.price = price;
            this.tokenCharge = tokenCharge;
            this.dateCreated = dateCreated;
        }
    }

    // The catalogue: {identifier, description} of the items, {symbol, name} of the currencies.
    private static final String[][] ITEMS = {
        {"GPST.TRACKING", "Tracking of one GPS tracker"},
        {"GPST.HISTORY", "One year of position history"},
    };
    private static final int[] ITEM_CHARGING = {CHARGING_RECURRING, CHARGING_ONCE};
    private static final String[][] CURRENCIES = {
        {"EUR", "Euro"},
        {"CHF", "Swiss franc"},
    };
    // Amounts in cents; all prices are valid from 2017-01-01 to 2100-01-01.
    private static final Price[] PRICES = {
        new Price("GPST.TRACKING", "EUR", 299, 1, UNIT_MONTH, 1, UNIT_MONTH),
        new Price("GPST.TRACKING", "EUR", 2990, 1, UNIT_YEAR, 1, UNIT_YEAR),
        new Price("GPST.TRACKING", "CHF", 349, 1, UNIT_MONTH, 1, UNIT_MONTH),
        new Price("GPST.HISTORY", "EUR", 1490, 1, UNIT_YEAR, 0, UNIT_NONE),
        new Price("GPST.HISTORY", "CHF", 1690, 1, UNIT_YEAR, 0, UNIT_NONE),
    };
    private static final long PRICE_VALID_FROM = 1483228800L;
    private static final long PRICE_VALID_TO = 4102444800L;

    // Per account: tags as {group, name, value} in the order they were first set, and offers.
    private static final Map<Cloud.Account, ArrayList<String[]>> _tags = new IdentityHashMap<>();
    private static final Map<Cloud.Account, ArrayList<Offer>> _offers = new IdentityHashMap<>();
    private static int _nextOfferId = 1;

    private FrontendAccount() {
    }

    public static synchronized long CtrlInit(boolean production) {
        return Cloud.init(production);
    }

    public static synchronized void CtrlDestroy(long ctx) {
        Cloud.destroy(ctx);
    }

    public static synchronized String CtrlError(long ctx) {
        return Cloud.error(ctx);
    }

    /** Needs no login; username and e-mail must be new. */
    public static synchronized boolean CtrlRegister(long ctx, String brand, String username, String password, String mail, String language, boolean newsletter) {
        return Cloud.register(ctx, brand, username, password, mail, language, newsletter);
    }

    public static synchronized boolean CtrlLogin(long ctx, String username, String password) {
        return Cloud.login(ctx, username, password);
    }

    /** Replaces the value of an existing group and name, or adds the tag. */
    public static synchronized boolean CtrlTagSet(long ctx, String group, String name, String value) {
        ArrayList<String[]> tags = tags(ctx);
        if (tags == null) return false;
        String[] tag = findTag(tags, group, name);
        if (tag != null) tag[2] = value;
        else tags.add(new String[] {group, name, value});
        return true;
    }

    /** A null filter matches every tag. */
    public static synchronized boolean CtrlTagGet(long ctx, String filterByGroup, String filterByName, FrontendAccountCtrlTagGetCb cb) {
        ArrayList<String[]> tags = tags(ctx);
        if (tags == null) return false;
        for (String[] tag : tags) {
            if ((filterByGroup == null || filterByGroup.equals(tag[0])) && (filterByName == null || filterByName.equals(tag[1]))) {
                cb.onCtrlTagGet(tag[0], tag[1], tag[2]);
            }
        }
        return true;
    }

    public static synchronized boolean CtrlTagDelete(long ctx, String group, String name) {
        ArrayList<String[]> tags = tags(ctx);
        if (tags == null) return false;
        String[] tag = findTag(tags, group, name);
        if (tag == null) return Cloud.fail(ctx, "MC-ACC-001: No such tag");
        tags.remove(tag);
        return true;
    }

    public static synchronized boolean CtrlPaymentItemGet(long ctx, FrontendAccountCtrlPaymentItemGetCb cb) {
        if (!Cloud.valid(ctx)) return false;
        for (int i = 0; i < ITEMS.length; i++) {
            cb.onCtrlPaymentItemGet(ITEMS[i][0], ITEMS[i][1], ITEM_CHARGING[i]);
        }
        return true;
    }

    public static synchronized boolean CtrlPaymentCurrencyGet(long ctx, FrontendAccountCtrlPaymentCurrencyGetCb cb) {
        if (!Cloud.valid(ctx)) return false;
        for (String[] currency : CURRENCIES) {
            cb.onCtrlPaymentCurrencyGet(currency[0], currency[1]);
        }
        return true;
    }

    /** A null filter matches every price. */
    public static synchronized boolean CtrlPaymentPriceGet(long ctx, String filterByItemIdentifier, String filterByCurrencySymbol, FrontendAccountCtrlPaymentPriceGetCb cb) {
        if (!Cloud.valid(ctx)) return false;
        for (Price p : PRICES) {
            if ((filterByItemIdentifier == null || filterByItemIdentifier.equals(p.item)) && (filterByCurrencySymbol == null || filterByCurrencySymbol.equals(p.currency))) {
                cb.onCtrlPaymentPriceGet(p.item, p.currency, p.amount, p.lengthQuantity, p.lengthUnit, p.renewalQuantity, p.renewalUnit, PRICE_VALID_FROM, PRICE_VALID_TO);
            }
        }
        return true;
    }

    /** The offer is for the catalogue price with these values; it stays unpaid. */
    public static synchronized boolean CtrlPaymentOfferCreate(long ctx, String itemIdentifier, String currencySymbol, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, FrontendAccountCtrlPaymentOfferCreateCb cb) {
        ArrayList<Offer> offers = offers(ctx);
        if (offers == null) return false;
        for (Price p : PRICES) {
            if (p.item.equals(itemIdentifier) && p.currency.equals(currencySymbol) && p.lengthQuantity == lengthQuantity && p.lengthUnit == lengthUnit && p.renewalQuantity == renewalQuantity && p.renewalUnit == renewalUnit) {
                int id = _nextOfferId++;
                offers.add(new Offer(id, p, "CHARGE-" + id, System.currentTimeMillis() / 1000));
                cb.onCtrlPaymentOfferCreate(id);
                return true;
            }
        }
        return Cloud.fail(ctx, "MC-ACC-002: No such price");
    }

    public static synchronized boolean CtrlPaymentOfferCancel(long ctx, int offerId) {
        ArrayList<Offer> offers = offers(ctx);
        if (offers == null) return false;
        for (Offer o : offers) {
            if (o.id == offerId) {
                o.state = OFFER_CANCELLED;
                return true;
            }
        }
        return Cloud.fail(ctx, "MC-ACC-003: No such offer");
    }

    /** Null filters match every offer; the payment token is always "", as nothing is paid. */
    public static synchronized boolean CtrlPaymentOfferGet(long ctx, Integer filterById, String filterByTokenCharge, String filterByTokenPayment, FrontendAccountCtrlPaymentOfferGetCb cb) {
        ArrayList<Offer> offers = offers(ctx);
        if (offers == null) return false;
        for (Offer o : offers) {
            if ((filterById == null || filterById == o.id) && (filterByTokenCharge == null || filterByTokenCharge.equals(o.tokenCharge)) && (filterByTokenPayment == null || filterByTokenPayment.isEmpty())) {
                Price p = o.price;
                cb.onCtrlPaymentOfferGet(o.id, p.item, p.currency, p.amount, p.lengthQuantity, p.lengthUnit, p.renewalQuantity, p.renewalUnit, o.tokenCharge, "", o.state, o.dateCreated);
            }
        }
        return true;
    }

    /** No offer is ever paid, so there are no orders. */
    public static synchronized boolean CtrlPaymentOrderGet(long ctx, Integer filterByOfferId, FrontendAccountCtrlPaymentOrderGetCb cb) {
        return offers(ctx) != null;
    }

    private static ArrayList<String[]> tags(long ctx) {
        Cloud.Account account = Cloud.account(ctx);
        return account == null ? null : _tags.computeIfAbsent(account, a -> new ArrayList<>());
    }

    private static String[] findTag(ArrayList<String[]> tags, String group, String name) {
        for (String[] tag : tags) {
            if (tag[0].equals(group) && tag[1].equals(name)) return tag;
        }
        return null;
    }

    private static ArrayList<Offer> offers(long ctx) {
        Cloud.Account account = Cloud.account(ctx);
        return account == null ? null : _offers.computeIfAbsent(account, a -> new ArrayList<>());
    }
}
