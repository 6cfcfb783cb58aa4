/*
 * Publishes the Application object in a static field once onCreate runs.
 */
package com.eldevex.jdsdk.app;

import android.app.Application;

public class JDApplication extends Application {
    public static JDApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
    }
}
