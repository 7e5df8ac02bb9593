/*
 * Starts MainActivity as the launcher does, with no saved settings. It checks the window flag, the
 * title, the five menu rows, the default background and that the service switch is off.
 */
package syvinor.com.control.panel.os11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvinor.com.control.panel.os11.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartShowsTheMenuWithTheSavedState() {
        // Robolectric builds the application class that the manifest names, so this confirms that
        // MyApplication's setup is in effect.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // setup() runs create, start, postCreate, resume and visible, so the views are attached as
        // they would be on a real launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);

        TextView title = activity.findViewById(R.id.tv_app_name);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        for (int id : new int[]{R.id.layout_service, R.id.layout_change_background, R.id.layout_manual,
                R.id.layout_rate_app, R.id.layout_exit}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        View root = activity.findViewById(R.id.root_layout_main);
        // Holds because preferences start empty in each Robolectric test, so the background read
        // falls back to blur1.
        assertEquals(R.drawable.blur1, shadowOf(root.getBackground()).getCreatedFromResId());
        // SERVICE_STATE reads false when it was never saved.
        assertFalse(((Switch) activity.findViewById(R.id.sw_service)).isChecked());
    }
}
