// Stand-in for SmartShow's com.smart.show.core.SmartShow (not served here): keeps the application
// context the toasts are shown with.
package com.smart.show.core;

import android.app.Application;
import android.content.Context;

public class SmartShow {
    private static Context sContext;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
