// Stand-in for an obfuscated analytics SDK (outside code, not rebuilt): its register, checkout and purchase
// events, recorded in com.a.a.a.b.c.events.
package com.a.a.a.e;

import static com.a.a.a.b.c.events;

public class b {
    public static void a(String accountType, boolean success) {
        events.add("register " + accountType + " " + success);
    }

    public static void a(String type, String name, String id, int count, boolean virtualCurrency, String currencyName,
                         String currency, boolean success) {
        events.add("checkout " + type + " " + name + " " + id + " " + count + " " + currency + " " + success);
    }

    public static void a(String type, String name, String id, int count, String channel, String currency,
                         boolean success, int amount) {
        events.add("purchase " + type + " " + name + " " + id + " " + count + " " + channel + " " + currency + " "
                + success + " " + amount);
    }
}
