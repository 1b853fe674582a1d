/*
 * Robolectric tests of AccountAccessor against the cloud: registration, login and logout, tags,
 * and the payment catalogue and offers. Each call posts its completion to Completion's main-looper
 * handler, and await runs the looper until the completion fires. A null first value means success;
 * otherwise it is an error text that starts with an MC code.
 */
package com.zentaro.megracloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountAccessorTest {
    /**
     * Static, so each setUp in a run gets a new name, acc1, acc2 and so on, and the registrations
     * do not collide.
     */
    private static int _count;
    private final Completion c = new Completion();
    private AccountAccessor acc;
    private String user;

    @Before
    public void setUp() {
        acc = new AccountAccessor(false);
        user = "acc" + ++_count;
    }

    private void register(String name, String mail) {
        acc.register("brand", name, "secret", mail, "en", false, c.handler, e -> c.done(e));
    }

    /**
     * Sets the credentials, logs in and returns the error text, which is null on success.
     */
    private String login(String name, String password) {
        acc.setCredentials(name, password);
        acc.login(c.handler, e -> c.done(e));
        return (String) c.awaitFirst();
    }

    /**
     * Checks only the code prefix; the full text becomes the failure message.
     */
    private void assertError(String code) {
        String error = (String) c.awaitFirst();
        assertTrue(error, error.startsWith(code));
    }

    @Test
    public void registerThenLogInAndOut() {
        register(user, user + "@example.com");
        assertNull(c.awaitFirst());
        assertNull(login(user, "secret"));
        acc.logout(c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
    }

    @Test
    public void wrongPasswordAndTakenNameOrMail() {
        register(user, user + "@example.com");
        assertNull(c.awaitFirst());
        assertTrue(login(user, "wrong").startsWith("MC-MAS-002"));
        acc = new AccountAccessor(false);
        // The same name with another mail gets MC-MAS-004; a new name with the same mail in other
        // letter case gets MC-MAS-005, so mails are compared without regard to case.
        register(user, "other." + user + "@example.com");
        assertError("MC-MAS-004");
        register(user + "x", user + "@EXAMPLE.com");
        assertError("MC-MAS-005");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tagsSetGetDelete() {
        register(user, user + "@example.com");
        c.awaitFirst();
        login(user, "secret");
        acc.tagSet("ui", "colour", "red", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        // Setting ui/colour again replaces the value: the unfiltered read below finds two tags,
        // the first holding blue.
        acc.tagSet("ui", "colour", "blue", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.tagSet("sync", "last", "17", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        acc.tagGet(null, null, c.handler, (e, l) -> c.done(e, l));
        ArrayList<AccountTagItem> tags = (ArrayList<AccountTagItem>) c.await()[1];
        assertEquals(2, tags.size());
        assertEquals("blue", tags.get(0).getValue());
        // A first argument of sync narrows the read to that one tag.
        acc.tagGet("sync", null, c.handler, (e, l) -> c.done(e, l));
        tags = (ArrayList<AccountTagItem>) c.await()[1];
        assertEquals(1, tags.size());
        assertEquals("last", tags.get(0).getName());
        acc.tagDelete("ui", "colour", c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        // Deleting the same tag twice fails the second time with MC-ACC-001.
        acc.tagDelete("ui", "colour", c.handler, e -> c.done(e));
        assertError("MC-ACC-001");
        acc.tagGet("ui", null, c.handler, (e, l) -> c.done(e, l));
        assertEquals(0, ((ArrayList<?>) c.await()[1]).size());
    }

    @Test
    public void accountDataNeedsALogin() {
        // Without a login, account data is refused with MC-GEN-002.
        acc.tagGet(null, null, c.handler, (e, l) -> c.done(e, l));
        assertError("MC-GEN-002");
        acc.paymentOfferGet(null, null, null, c.handler, (e, l) -> c.done(e, l));
        assertError("MC-GEN-002");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offerFromTheCatalogueStaysUnpaid() {
        register(user, user + "@example.com");
        c.awaitFirst();
        login(user, "secret");
        // Chains the catalogue calls: the first item and the first currency choose the prices, and
        // each price echoes both.
        acc.paymentItemGet(c.handler, (e, l) -> c.done(e, l));
        AccountPaymentItemItem item = ((ArrayList<AccountPaymentItemItem>) c.await()[1]).get(0);
        acc.paymentCurrencyGet(c.handler, (e, l) -> c.done(e, l));
        String currency = ((ArrayList<AccountPaymentCurrencyItem>) c.await()[1]).get(0).getSymbol();
        acc.paymentPriceGet(item.getIdentifier(), currency, c.handler, (e, l) -> c.done(e, l));
        ArrayList<AccountPaymentPriceItem> prices = (ArrayList<AccountPaymentPriceItem>) c.await()[1];
        assertTrue(prices.size() > 0);
        AccountPaymentPriceItem p = prices.get(0);
        assertEquals(item.getIdentifier(), p.getItemIdentifier());
        assertEquals(currency, p.getCurrencySymbol());

        // With the renewal unit shifted by 9 the offer is refused with MC-ACC-002; the unchanged
        // price values are accepted and return the new offer's id.
        acc.paymentOfferCreate(p.getItemIdentifier(), p.getCurrencySymbol(), p.getLengthQuantity(), p.getLengthUnit(), p.getRenewalQuantity(), p.getRenewalUnit() + 9, c.handler, (e, id) -> c.done(e, id));
        assertError("MC-ACC-002");
        acc.paymentOfferCreate(p.getItemIdentifier(), p.getCurrencySymbol(), p.getLengthQuantity(), p.getLengthUnit(), p.getRenewalQuantity(), p.getRenewalUnit(), c.handler, (e, id) -> c.done(e, id));
        int id = (Integer) c.await()[1];
        acc.paymentOfferGet(id, null, null, c.handler, (e, l) -> c.done(e, l));
        ArrayList<AccountPaymentOfferItem> offers = (ArrayList<AccountPaymentOfferItem>) c.await()[1];
        assertEquals(1, offers.size());
        AccountPaymentOfferItem o = offers.get(0);
        // A new offer carries the price amount, is unpaid, has an empty payment token and has no
        // orders.
        assertEquals(p.getAmount(), o.getPriceAmount());
        assertEquals(com.zentaro.megracloud.jni.FrontendAccount.OFFER_UNPAID, o.getState());
        assertEquals("", o.getTokenPayment());
        acc.paymentOrderGet(id, c.handler, (e, l) -> c.done(e, l));
        assertEquals(0, ((ArrayList<?>) c.await()[1]).size());

        acc.paymentOfferCancel(id, c.handler, e -> c.done(e));
        assertNull(c.awaitFirst());
        // Read back by its charge token, the cancelled offer reports OFFER_CANCELLED; an unknown
        // id cannot be cancelled and gets MC-ACC-003.
        acc.paymentOfferGet(null, o.getTokenCharge(), null, c.handler, (e, l) -> c.done(e, l));
        offers = (ArrayList<AccountPaymentOfferItem>) c.await()[1];
        assertEquals(com.zentaro.megracloud.jni.FrontendAccount.OFFER_CANCELLED, offers.get(0).getState());
        acc.paymentOfferCancel(id + 1000, c.handler, e -> c.done(e));
        assertError("MC-ACC-003");
    }
}
