/*
 * Static helpers that read screen sizes from the system's resources and open the app's store page.
 */
package syvinor.com.control.panel.os11.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

public class Utils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * The system's size for a bar, 0 where the system has none.
     */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no dimen by that name, and the next line
        // then gives a size of 0.
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getScreenHeight() {
        // Uses the system Resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens the app's page in the store.
     */
    public static void rateApp(Context context) {
        // startActivity throws ActivityNotFoundException when no installed app handles a market:
        // URI.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
