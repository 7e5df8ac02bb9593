/*
 * Stand-in for the ad SDK's class A, which no registry serves: it lets the app's call run and
 * shows no ads.
 */
package com.mz;

import android.app.Activity;

public class A {

    public static void f(Activity activity) {
    }
}
