/*
 * Drives MainActivity through its menu rows and checks the effects outside it. These are the
 * activity and service intents that the shadow application records, the dialogs shown, and the
 * values PreferenceUtils reads back. Each test gets a fresh activity from launch(). Tests that
 * touch the service switch first fake the overlay permission with ShadowSettings, because the
 * switch behaves differently with and without it.
 */
package syvinor.com.control.panel.os11.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.dialogs.ChooseBackgroundDialog;
import syvinor.com.control.panel.os11.dialogs.CustomAlertDialog;
import syvinor.com.control.panel.os11.dialogs.ManualDialog;
import syvinor.com.control.panel.os11.service.ControlPanelService;
import syvinor.com.control.panel.os11.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * Records every startService, stopService and startActivity made through the application, so
     * tests can pop them in order.
     */
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that was posted to the main thread during start-up, so it has happened before
        // a test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Switch serviceSwitch(Activity activity) {
        return activity.findViewById(R.id.sw_service);
    }

    private void assertServiceStarted() {
        // getNextStartedService removes and returns the oldest recorded start, or null when none
        // is left, so each call consumes one start.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(ControlPanelService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void overlayPermissionScreenDecidesTheServiceState() {
        // Without the overlay permission, turning the service on must first ask for that
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch();

        // Refused: the switch goes back off and off is saved.
        activity.findViewById(R.id.layout_service).performClick();
        // The row asks for the system overlay-permission screen through startActivityForResult,
        // with a package: URI that names this app.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        // Nothing starts while the permission screen is still open.
        assertNull(shadowApp.getNextStartedService());
        // receiveResult delivers the result to onActivityResult. With the permission still
        // refused, the switch must fall back to off and off must be saved.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(serviceSwitch(activity).isChecked());
        assertFalse(PreferenceUtils.getServiceState(app));
        assertNull(shadowApp.getNextStartedService());

        // Granted: the service starts and on is saved.
        serviceSwitch(activity).setChecked(true);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The permission becomes granted before the result arrives, as it would after the user
        // allows it on that screen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertServiceStarted();
        assertTrue(PreferenceUtils.getServiceState(app));
    }

    @Test
    public void withPermissionTheServiceStartsAtOnceAndTheManualShowsOnlyUntilClosed() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();

        // setChecked fires the switch's change listener just as a tap would.
        serviceSwitch(activity).setChecked(true);
        assertServiceStarted();
        assertTrue(PreferenceUtils.getServiceState(app));
        // On this first start, FIRST_LAUNCH is still unset, so the manual dialog also appears.
        Dialog manual = ShadowDialog.getLatestDialog();
        assertTrue(manual instanceof ManualDialog && manual.isShowing());
        // "Got it" saves FIRST_LAUNCH, which is what keeps the manual from coming back later in
        // this test.
        manual.findViewById(R.id.tv_got_it).performClick();
        assertFalse(manual.isShowing());

        // Off stops the service and saves off.
        serviceSwitch(activity).setChecked(false);
        // getNextStoppedService pops the recorded stop, which must name the same service class.
        assertEquals(ControlPanelService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceUtils.getServiceState(app));

        // On again: no manual by itself, but the Manual row still shows it.
        serviceSwitch(activity).setChecked(true);
        assertServiceStarted();
        // The latest dialog is still the one closed above, so turning the service on again did not
        // show a new manual.
        assertSame(manual, ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.layout_manual).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ManualDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nextLaunchRestoresTheSavedState() {
        ShadowSettings.setCanDrawOverlays(true);
        // Saving on before launch stands in for an earlier session. With the permission present,
        // the activity must restore the switch and start the service by itself.
        PreferenceUtils.saveServiceState(true, app);
        MainActivity activity = launch();
        assertTrue(serviceSwitch(activity).isChecked());
        assertServiceStarted();
    }

    @Test
    public void changeBackgroundSavesTheChoiceAndRepaintsTheScreen() throws InterruptedException {
        MainActivity activity = launch();
        activity.findViewById(R.id.layout_change_background).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChooseBackgroundDialog);

        // Cancel closes it with no change.
        dialog.findViewById(R.id.tv_cancel_bg).performClick();
        assertFalse(dialog.isShowing());
        // Cancel leaves the saved background at its default.
        assertEquals(R.drawable.blur1, PreferenceUtils.getBackgroundResource(app));

        activity.findViewById(R.id.layout_change_background).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Lets the RecyclerView lay out its cells before the test reads its children.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = dialog.findViewById(R.id.rv_background);
        // Twelve backgrounds in four columns make three rows.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Child 5 is the sixth cell, second row and second column, which stands for blur6.
        ImageView image = grid.getChildAt(5).findViewById(R.id.im_background);
        // The thumbnail arrives asynchronously. The loop polls up to 100 times, 20 ms apart, for
        // about two seconds, and idles the looper each time so the result can be delivered.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        grid.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Picking a cell closes the dialog, saves the choice and repaints the main screen with it.
        assertEquals(R.drawable.blur6, PreferenceUtils.getBackgroundResource(app));
        assertEquals(R.drawable.blur6, shadowOf(activity.findViewById(R.id.root_layout_main)
                .getBackground()).getCreatedFromResId());
    }

    @Test
    public void rateAppAndExitDialog() {
        MainActivity activity = launch();
        // The same store URI that Utils.rateApp builds.
        String storePage = "market://details?id=" + app.getPackageName();

        activity.findViewById(R.id.layout_rate_app).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());

        // Exit row, OK: the store page opens and the activity stays.
        activity.findViewById(R.id.layout_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomAlertDialog);
        // OK on the exit dialog opens the store page instead of exiting.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(storePage, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // Back, Cancel: the activity closes.
        activity.onBackPressed();
        // Back shows the same exit dialog as the Exit row.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomAlertDialog);
        // Cancel is the button that finishes the activity.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
