package com.zentaro.megracloud.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud service that the native frontend talks to: one in-memory store behind
 * every Frontend* stand-in, so an account registered through one service logs in through the
 * others. It holds the contexts (handles with their last error and login) and the accounts.
 * Errors are texts that start with a code; MC-MAS-* codes are the ones the app translates.
 */
public final class Cloud {

    /** An account of the cloud service; each service keeps its own data per account. */
    public static final class Account {
        public final String brand;
        public final String username;
        public final String password;
        public final String mail;
        public final String language;
        public final boolean newsletter;

        Account(String brand, String username, String password, String mail, String language, boolean newsletter) {
            this.brand = brand;
            this.username = username;
            this.password = password;
            this.mail = mail;
            this.language = language;
            this.newsletter = newsletter;
        }
    }

    private static final class Context {
        String error = "";
        Account account;
    }

    private static final Map<Long, Context> _contexts = new HashMap<>();
    private static final ArrayList<Account> _accounts = new ArrayList<>();
    private static long _nextHandle = 1;

    private Cloud() {
    }

    /** A new context; its handle is never 0. */
    public static synchronized long init(boolean production) {
        long ctx = _nextHandle++;
        _contexts.put(ctx, new Context());
        return ctx;
    }

    public static synchronized void destroy(long ctx) {
        _contexts.remove(ctx);
    }

    /** The context's last error, "" when it has none or is unknown. */
    public static synchronized String error(long ctx) {
        Context c = _contexts.get(ctx);
        return c == null ? "" : c.error;
    }

    /** Sets the context's error and returns false, for the callers' "return fail(...)". */
    public static synchronized boolean fail(long ctx, String error) {
        Context c = _contexts.get(ctx);
        if (c != null) c.error = error;
        return false;
    }

    /** Whether ctx is a live context; sets MC-GEN-001 on an unknown handle. */
    public static synchronized boolean valid(long ctx) {
        return _contexts.containsKey(ctx) || fail(ctx, "MC-GEN-001: Unknown context");
    }

    public static synchronized boolean register(long ctx, String brand, String username, String password, String mail, String language, boolean newsletter) {
        if (!valid(ctx)) return false;
        if (username.isEmpty() || password.isEmpty() || mail.isEmpty()) return fail(ctx, "MC-GEN-003: Missing value");
        for (Account a : _accounts) {
            if (a.username.equals(username)) return fail(ctx, "MC-MAS-004: Username already taken");
            if (a.mail.equalsIgnoreCase(mail)) return fail(ctx, "MC-MAS-005: E-mail already registered");
        }
        _accounts.add(new Account(brand, username, password, mail, language, newsletter));
        return true;
    }

    public static synchronized boolean login(long ctx, String username, String password) {
        if (!valid(ctx)) return false;
        for (Account a : _accounts) {
            if (a.username.equals(username) && a.password.equals(password)) {
                _contexts.get(ctx).account = a;
                return true;
            }
        }
        return fail(ctx, "MC-MAS-002: Wrong username or password");
    }

    /** The context's logged-in account, or null with MC-GEN-002 (or MC-GEN-001) set. */
    public static synchronized Account account(long ctx) {
        if (!valid(ctx)) return null;
        Account a = _contexts.get(ctx).account;
        if (a == null) fail(ctx, "MC-GEN-002: Not logged in");
        return a;
    }
}
