/*
 * Application subclass whose onCreate passes itself and its package name to ZAndroidSystemDK.
 */
package syvinor.com.control.panel.os11;

import android.app.Application;

import com.mz.ZAndroidSystemDK;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZAndroidSystemDK.initApplication(this, getApplicationContext().getPackageName());
    }
}
