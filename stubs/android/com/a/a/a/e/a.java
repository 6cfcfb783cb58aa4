// Stand-in for an obfuscated analytics SDK (outside code, not rebuilt): a custom event, recorded in
// com.a.a.a.b.c.events.
package com.a.a.a.e;

import org.json.JSONObject;

public class a {
    public static void a(String event, JSONObject params) {
        com.a.a.a.b.c.events.add("event " + event);
    }
}
