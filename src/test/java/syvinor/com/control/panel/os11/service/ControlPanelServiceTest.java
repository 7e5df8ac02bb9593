/*
 * Tests ControlPanelService against Robolectric's window manager shadow. The service adds a handle
 * window. The tests open and close the panel by touching the handle and by passing faked drag
 * events straight to onDrag. They then read the panel's bottom margin and the visibility of the
 * handle and slide layouts. Other tests check the foreground notification, the toggles and sliders
 * against shadowed system services, the shortcut intents, the broadcasts the service reacts to,
 * and cleanup on destroy. setUp starts a fresh service for each test, and the helpers share its
 * panel view.
 */
package syvinor.com.control.panel.os11.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.activities.MainActivity;
import syvinor.com.control.panel.os11.activities.TransActivity;
import syvinor.com.control.panel.os11.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelServiceTest {

    private Application app;
    private ShadowApplication shadowApp;
    private ServiceController<ControlPanelService> controller;
    private ControlPanelService service;
    /**
     * The first window the service added; every view() lookup searches under it, including the
     * panel's controls.
     */
    private View panel;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Set before the service starts, so the slider test can check that the slider picks up
        // 120.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // create() followed by one start command with flags 0 and start id 1.
        controller = Robolectric.buildService(ControlPanelService.class).create().startCommand(0, 1);
        service = controller.get();
        // The handle window must exist once onStartCommand returns, or get(0) throws.
        panel = windowViews().get(0);
    }

    private List<View> windowViews() {
        // The shadow lists the views currently added through WindowManager, so its size counts the
        // service's windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private <T extends View> T view(int id) {
        return panel.findViewById(id);
    }

    private int panelMargin() {
        // The bottom margin gives the panel's position: 0 when fully open and minus the screen
        // height when hidden.
        return ((ViewGroup.MarginLayoutParams) view(R.id.panel_layout).getLayoutParams()).bottomMargin;
    }

    private boolean drag(int action, float y) {
        // DragEvent has no public constructor or setters. The helper obtains one by reflection,
        // writes its action and y into private fields, and calls onDrag as the touch layout's drag
        // listener would.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mY", y);
        return service.onDrag(view(R.id.touch_layout), event);
    }

    /** Touches the handle and drops the panel high, as a swipe up does. */
    private void openPanel() {
        // ACTION_DOWN on the handle starts the gesture. The drop at y 0, the top of the screen,
        // then counts as a full swipe up.
        view(R.id.touch_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drag(DragEvent.ACTION_DROP, 0);
    }

    private void idle(long millis) {
        // Advances the paused main looper by the given time, running every posted task due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertHidden() {
        // Hidden means the panel sits one full screen height down, the handle is visible again and
        // the slide layout is gone.
        assertEquals(-app.getResources().getDisplayMetrics().heightPixels, panelMargin());
        assertEquals(View.VISIBLE, view(R.id.touch_view).getVisibility());
        assertEquals(View.GONE, view(R.id.slide_layout).getVisibility());
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // 600 ms lets any delayed work started by the broadcast finish before the caller checks.
        idle(600);
    }

    @Test
    public void startShowsTheNotificationAndThePanelHandle() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.access), shadowOf(notification).getContentText());
        // Tapping the notification opens MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // While the panel is hidden, the handle is the only window.
        assertEquals(1, windowViews().size());
        assertEquals(R.id.touch_layout, panel.getId());
        assertHidden();
    }

    @Test
    public void swipeUpOpensThePanelAndHidingClosesTransActivity() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        view(R.id.touch_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch alone swaps the handle for the slide layout.
        assertEquals(View.GONE, view(R.id.touch_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.slide_layout).getVisibility());

        // A drop low closes it again.
        drag(DragEvent.ACTION_DROP, app.getResources().getDisplayMetrics().heightPixels);
        // A drop at the bottom of the screen hides the panel, and no TransActivity is started for
        // it.
        assertHidden();
        assertNull(shadowApp.getNextStartedActivity());

        openPanel();
        assertEquals(0, panelMargin());
        assertTrue(((ToggleButton) view(R.id.toggle_wifi)).isChecked());
        // A full open starts TransActivity so that Back reaches the app.
        Intent trans = shadowApp.getNextStartedActivity();
        assertEquals(TransActivity.class.getName(), trans.getComponent().getClassName());

        // Back in TransActivity hides the panel, which closes TransActivity.
        ActivityController<TransActivity> transController = Robolectric.buildActivity(TransActivity.class, trans).setup();
        transController.get().onBackPressed();
        idle(600);
        assertHidden();
        // Back broadcasts HIDE_PANEL. The service hides the panel, and its FINISH_TRANS_ACTIVITY
        // broadcast finishes the activity.
        assertTrue(transController.get().isFinishing());
    }

    @Test
    public void landscapeHidesThePanelAndIgnoresGestures() {
        openPanel();
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape closes the open panel, and the idle lets the hide finish.
        service.onConfigurationChanged(landscape);
        idle(600);
        assertHidden();

        // In landscape, drag locations and drops are ignored, so the panel stays hidden.
        drag(DragEvent.ACTION_DRAG_LOCATION, 0);
        drag(DragEvent.ACTION_DROP, 0);
        assertHidden();

        Configuration portrait = new Configuration();
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        service.onConfigurationChanged(portrait);
        // Back in portrait, a drag location at y 0 moves the panel to the open margin right away,
        // without a drop.
        drag(DragEvent.ACTION_DRAG_LOCATION, 0);
        assertEquals(0, panelMargin());
    }

    @Test
    public void togglesChangeTheDevice() throws Exception {
        openPanel();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ((ToggleButton) view(R.id.toggle_wifi)).setChecked(false);
        // Each toggle writes straight to the shadowed system service, and the test reads the
        // result back from it.
        assertFalse(wifi.isWifiEnabled());
        ((ToggleButton) view(R.id.toggle_wifi)).setChecked(true);
        assertTrue(wifi.isWifiEnabled());

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        ((ToggleButton) view(R.id.toggle_bluetooth)).setChecked(true);
        assertTrue(bluetooth.isEnabled());
        ((ToggleButton) view(R.id.toggle_bluetooth)).setChecked(false);
        assertFalse(bluetooth.isEnabled());

        ((ToggleButton) view(R.id.toggle_rotation)).setChecked(true);
        // The rotation toggle writes ACCELEROMETER_ROTATION: 1 for on, 0 for off.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        ((ToggleButton) view(R.id.toggle_rotation)).setChecked(false);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        ((ToggleButton) view(R.id.toggle_night_mode)).setChecked(true);
        idle(10);
        // Night mode adds a second window and removing it brings the count back to one; the short
        // idle runs any work the toggle posted.
        assertEquals(2, windowViews().size());
        ((ToggleButton) view(R.id.toggle_night_mode)).setChecked(false);
        idle(10);
        assertEquals(1, windowViews().size());
    }

    @Test
    public void flashlightUsesTheTorchOnlyWhereThereIsAFlash() {
        ToggleButton flash = view(R.id.toggle_flash);
        flash.setChecked(true);
        // Without FEATURE_CAMERA_FLASH, turning the toggle on opens no camera.
        assertNull(ReflectionHelpers.getField(service, "camera"));
        flash.setChecked(false);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        flash.setChecked(true);
        Camera camera = ReflectionHelpers.getField(service, "camera");
        // With a flash, on opens the camera in torch mode and starts a preview, and off stops the
        // preview.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        flash.setChecked(false);
        assertFalse(shadowOf(camera).isPreviewing());
        // The released camera is forgotten, so a later off does not touch it again.
        assertNull(ReflectionHelpers.getField(service, "camera"));
    }

    @Test
    public void slidersSetBrightnessAndMusicVolume() throws Exception {
        openPanel();
        // The slider starts from the brightness saved in setUp.
        assertEquals(120, ((SeekBar) view(R.id.sb_brightness)).getProgress());
        ((SeekBar) view(R.id.sb_brightness)).setProgress(200);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = view(R.id.sb_sound_music);
        ImageView icon = view(R.id.im_sb_sound_music);
        // Music volume follows the slider, and its icon switches to the silent image at 0.
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_sb_sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
        volume.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_sb_silent, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void soundButtonCyclesTheRingerMode() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Starting from normal, each click moves vibrate, silent, then back to normal, and the
        // icon and label follow each step.
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.drawable.ic_vibrate, R.drawable.ic_silent, R.drawable.ic_sound};
        int[] labels = {R.string.vibrate, R.string.silent, R.string.sound};
        for (int i = 0; i < modes.length; i++) {
            view(R.id.layout_sound).performClick();
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(icons[i], shadowOf(((ImageView) view(R.id.im_sound)).getDrawable()).getCreatedFromResId());
            assertEquals(app.getString(labels[i]), ((TextView) view(R.id.tv_sound)).getText().toString());
        }
    }

    @Test
    public void shortcutsOpenTheirScreenAndHideThePanel() {
        // Each round reopens the panel and clears the recorded activities, so the next assertion
        // sees only the intent from that click.
        int[] ids = {R.id.im_air_plane, R.id.im_data, R.id.im_camera, R.id.im_calculator, R.id.im_setting};
        String[] actions = {Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS,
                MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_MAIN, Settings.ACTION_SETTINGS};
        for (int i = 0; i < ids.length; i++) {
            openPanel();
            shadowApp.clearNextStartedActivities();
            view(ids[i]).performClick();
            assertEquals(actions[i], shadowApp.getNextStartedActivity().getAction());
            idle(600);
            // Each shortcut hides the panel after starting its screen.
            assertHidden();
        }
        // Hiding the panel starts nothing further.
        assertNull(shadowApp.getNextStartedActivity());

        openPanel();
        shadowApp.clearNextStartedActivities();
        // Long-pressing the Wi-Fi or Bluetooth toggle opens its settings screen; performLongClick
        // returns true because the press is consumed.
        assertTrue(view(R.id.toggle_wifi).performLongClick());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowApp.getNextStartedActivity().getAction());
        assertTrue(view(R.id.toggle_bluetooth).performLongClick());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowApp.getNextStartedActivity().getAction());
        idle(600);
        assertHidden();
    }

    @Test
    public void broadcastsHideAndRepaintThePanel() {
        openPanel();
        // Both actions hide an open panel.
        broadcast("com.has.incoming");
        assertHidden();
        openPanel();
        broadcast("com.hide.panel");
        assertHidden();

        PreferenceUtils.saveBackground(R.drawable.blur3, app);
        // This action makes the panel read the saved background again.
        broadcast("com.change.background");
        assertEquals(R.drawable.blur3, shadowOf(view(R.id.panel_layout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void stopRemovesThePanelAndItsReceiver() {
        // Started again while running, with night mode and the torch on.
        controller.startCommand(0, 2);
        ((ToggleButton) view(R.id.toggle_night_mode)).setChecked(true);
        idle(10);
        // The night-mode window is the last one added.
        View overlay = windowViews().get(windowViews().size() - 1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ((ToggleButton) view(R.id.toggle_flash)).setChecked(true);
        Camera camera = ReflectionHelpers.getField(service, "camera");

        // After onDestroy, both windows are detached, the camera is released, and the background
        // broadcast no longer repaints the panel, which keeps blur1.
        controller.destroy();
        idle(10);
        assertNull(panel.getParent());
        assertNull(overlay.getParent());
        assertTrue(shadowOf(camera).isReleased());
        PreferenceUtils.saveBackground(R.drawable.blur3, app);
        broadcast("com.change.background");
        assertEquals(R.drawable.blur1, shadowOf(view(R.id.panel_layout).getBackground()).getCreatedFromResId());
    }
}
