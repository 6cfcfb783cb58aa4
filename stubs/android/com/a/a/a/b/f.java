// Stand-in for an obfuscated analytics SDK (outside code, not rebuilt): the settings builder its start takes.
package com.a.a.a.b;

import android.content.Context;

public class f {
    String appName;
    String channel;
    int appId;

    public static f a(Context context) {
        return new f();
    }

    public f a(String appName) {
        this.appName = appName;
        return this;
    }

    public f b(String channel) {
        this.channel = channel;
        return this;
    }

    public f a(int appId) {
        this.appId = appId;
        return this;
    }

    public f a() {
        return this;
    }
}
