// Stand-in for the channel framework's log helper (outside code): writes a debug line to logcat.
package com.ijunhai.sdk.common.util;

public class Log {
    public static void d(String msg) {
        android.util.Log.d("channel", msg);
    }
}
