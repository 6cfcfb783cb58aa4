// Stand-in for an obfuscated analytics SDK (outside code, not rebuilt): start, resume and pause. It records each
// call it is told (this and com.a.a.a.e) in events, in order, so that a run can show what the SDK reported.
package com.a.a.a.b;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void a(f config) {
        events.add("init " + config.appName + " " + config.channel + " " + config.appId);
    }

    public static void a(Context context) {
        events.add("resume");
    }

    public static void b(Context context) {
        events.add("pause");
    }
}
