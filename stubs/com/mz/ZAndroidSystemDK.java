/*
 * Stand-in for the ad SDK's entry class, which no registry serves: it lets the app's calls run and
 * shows no ads.
 */
package com.mz;

import android.app.Activity;
import android.app.Application;

public class ZAndroidSystemDK {

    public static void initApplication(Application application, String packageName) {
    }

    public static void init(Activity activity) {
    }
}
