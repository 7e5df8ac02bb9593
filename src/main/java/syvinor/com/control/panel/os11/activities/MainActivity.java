/*
 * Main settings screen for a control-panel service, with the saved background, a service switch
 * and rows for choosing a background, the manual, rating and exit. onCreate builds the views in
 * initUI, attaches listeners in initAction, then declareUI restores the switch from preferences.
 * Every way of turning the service on or off passes through onCheckedChanged, which on Android M
 * and later first checks the overlay permission and, if it is missing, leaves the outcome to
 * onActivityResult. A receiver reapplies the background when a CHANGE_BACKGROUND broadcast arrives
 * and is unregistered in onDestroy.
 */
package syvinor.com.control.panel.os11.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.mz.A;
import com.mz.ZAndroidSystemDK;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.dialogs.ChooseBackgroundDialog;
import syvinor.com.control.panel.os11.dialogs.CustomAlertDialog;
import syvinor.com.control.panel.os11.dialogs.ManualDialog;
import syvinor.com.control.panel.os11.service.ControlPanelService;
import syvinor.com.control.panel.os11.util.Constants;
import syvinor.com.control.panel.os11.util.PreferenceUtils;
import syvinor.com.control.panel.os11.util.Utils;
import syvinor.com.control.panel.os11.widgets.TextViewBold;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Sent with the overlay settings request and matched in onActivityResult to recognise the
     * return from that screen.
     */
    private static final int OVERLAY_REQUEST_CODE = 1;
    private LinearLayout rootLayoutMain;
    private Toolbar appToolbar;
    private TextViewBold tvAppName;
    private RelativeLayout layoutService;
    private RelativeLayout layoutChangeBackground;
    private RelativeLayout layoutManual;
    private RelativeLayout layoutRateApp;
    private RelativeLayout layoutExit;
    private Switch swService;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * activity.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window draw under the status and navigation bars; initUI pads the root layout
        // by their heights so content is not hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_main);

        initUI();
        initAction();

        // Must run after initAction: if the saved state is on, setChecked(true) changes the switch
        // from its default off state and fires onCheckedChanged, which restarts the service or
        // asks for the overlay permission again. A saved off state causes no change and no
        // callback.
        declareUI();

        IntentFilter filter = new IntentFilter(Constants.Intents.CHANGE_BACKGROUND);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the background from preferences instead of taking it from the intent, so
                // the broadcast only signals that the stored choice changed.
                if (intent.getAction().equals(Constants.Intents.CHANGE_BACKGROUND)) {
                    rootLayoutMain.setBackgroundResource(PreferenceUtils.getBackgroundResource(MainActivity.this));
                }
            }
        };
        registerReceiver(mReceiver, filter);

        ZAndroidSystemDK.init(this);
        A.f(this);
    }

    private void initUI() {
        rootLayoutMain = findViewById(R.id.root_layout_main);
        rootLayoutMain.setBackgroundResource(PreferenceUtils.getBackgroundResource(this));
        // Top padding equals the status bar height and bottom padding the navigation bar height,
        // offsetting FLAG_LAYOUT_NO_LIMITS.
        rootLayoutMain.setPadding(0, Utils.getStatusBarHeight(this),
                0, Utils.getNavigationBarHeight(this));
        appToolbar = findViewById(R.id.app_toolbar);
        // Installs the toolbar as the action bar before tvAppName is looked up inside it.
        setSupportActionBar(appToolbar);
        tvAppName = appToolbar.findViewById(R.id.tv_app_name);

        layoutService = findViewById(R.id.layout_service);
        layoutChangeBackground = findViewById(R.id.layout_change_background);
        layoutManual = findViewById(R.id.layout_manual);
        layoutRateApp = findViewById(R.id.layout_rate_app);
        layoutExit = findViewById(R.id.layout_exit);

        swService = findViewById(R.id.sw_service);
    }

    private void initAction() {
        layoutService.setOnClickListener(this);
        layoutChangeBackground.setOnClickListener(this);
        layoutManual.setOnClickListener(this);
        layoutRateApp.setOnClickListener(this);
        layoutExit.setOnClickListener(this);

        swService.setOnCheckedChangeListener(this);
    }

    private void declareUI() {
        if (PreferenceUtils.getServiceState(this)) {
            swService.setChecked(true);
        } else {
            swService.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_service:
                // Tapping the row only flips the switch, so the start and stop logic stays in
                // onCheckedChanged alone.
                if (swService.isChecked()) {
                    swService.setChecked(false);
                } else {
                    swService.setChecked(true);
                }
                break;
            case R.id.layout_change_background:
                ChooseBackgroundDialog cbDialog = new ChooseBackgroundDialog(this);
                // A transparent window background lets the dialog's own layout set its shape;
                // because touching outside does not cancel it, a button inside must close it.
                cbDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cbDialog.setCanceledOnTouchOutside(false);
                cbDialog.show();
                break;
            case R.id.layout_rate_app:
                Utils.rateApp(this);
                break;
            case R.id.layout_manual:
                ManualDialog mDialog = new ManualDialog(this);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
                break;
            case R.id.layout_exit:
                // Cancel finishes the activity, while OK opens the rating flow and leaves the
                // activity running.
                CustomAlertDialog dialog = new CustomAlertDialog(this, new CustomAlertDialog.OnButtonClick() {
                    @Override
                    public void onCancelPressed() {
                        finish();
                    }

                    @Override
                    public void onOkPress() {
                        Utils.rateApp(MainActivity.this);
                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_service:
                if (isChecked) {
                    // On M and later the service needs overlay permission; without it the user is
                    // sent to the system settings screen, the switch stays checked and nothing is
                    // saved until onActivityResult checks again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())), OVERLAY_REQUEST_CODE);
                        } else {
                            startService(new Intent(this, ControlPanelService.class));
                            PreferenceUtils.saveServiceState(true, this);

                            // The manual opens whenever the service starts while the FIRST_LAUNCH
                            // preference reads false.
                            if (!PreferenceUtils.getBoolean(Constants.Preferences.FIRST_LAUNCH, this)) {
                                ManualDialog mDialog = new ManualDialog(this);
                                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.show();
                            }
                        }
                    } else {
                        // Below M no runtime overlay check is needed, so the service starts at
                        // once.
                        startService(new Intent(this, ControlPanelService.class));
                        PreferenceUtils.saveServiceState(true, this);

                        if (!PreferenceUtils.getBoolean(Constants.Preferences.FIRST_LAUNCH, this)) {
                            ManualDialog mDialog = new ManualDialog(this);
                            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }
                    }
                } else {
                    // Unchecking stops the service and stores false, so declareUI leaves the
                    // switch off on the next launch.
                    stopService(new Intent(this, ControlPanelService.class));
                    PreferenceUtils.saveServiceState(false, this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not used; the permission is checked again directly through
        // canDrawOverlays.
        switch (requestCode) {
            case OVERLAY_REQUEST_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        // Unchecking the switch fires onCheckedChanged with false, which calls
                        // stopService and saves false, putting the state back in line after a
                        // refused permission.
                        swService.setChecked(false);
                    } else {
                        startService(new Intent(this, ControlPanelService.class));
                        PreferenceUtils.saveServiceState(true, this);

                        if (!PreferenceUtils.getBoolean(Constants.Preferences.FIRST_LAUNCH, this)) {
                            ManualDialog mDialog = new ManualDialog(this);
                            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }
                    }
                }
                break;
            default:
                // Other request codes go to the superclass so fragments and libraries still
                // receive their results.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing; only its cancel button finishes the
        // activity.
        CustomAlertDialog dialog = new CustomAlertDialog(this, new CustomAlertDialog.OnButtonClick() {
            @Override
            public void onCancelPressed() {
                finish();
            }

            @Override
            public void onOkPress() {
                Utils.rateApp(MainActivity.this);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Guards against unregisterReceiver throwing IllegalArgumentException if onCreate stopped
        // before the receiver was registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
