/*
 * Runs as a foreground service that places a control-panel window over other apps and lets the
 * user pull it up from a strip at the bottom of the screen. Touches on the strip or panel start a
 * view drag, and onDrag moves the panel by changing its negative bottom margin; on drop it decides
 * whether the panel stays open (margin 0) or collapses (margin -height). When the panel settles
 * open, declareUI copies Wi-Fi, Bluetooth, ringer, volume, brightness, rotation, airplane and
 * mobile-data state into the controls, and the click, long-click and checked-change handlers write
 * changes back or launch system screens. A receiver registered in onStartCommand hides the panel,
 * reloads its background, and adds or removes a translucent full-screen overlay for night mode,
 * while tryHidePanel animates collapses started by buttons, broadcasts and rotation. The overlay
 * window and the torch Camera hold state outside the panel, and onDestroy tears both down.
 */
package syvinor.com.control.panel.os11.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.activities.MainActivity;
import syvinor.com.control.panel.os11.activities.TransActivity;
import syvinor.com.control.panel.os11.util.Constants;
import syvinor.com.control.panel.os11.util.PreferenceUtils;
import syvinor.com.control.panel.os11.util.Utils;
import syvinor.com.control.panel.os11.widgets.TextViewMedium;

public class ControlPanelService extends Service implements View.OnClickListener, View.OnTouchListener,
        View.OnDragListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {

    /**
     * Id handed to startForeground, which rejects 0; any fixed positive value keeps the same
     * notification for the service's lifetime.
     */
    private static final int NOTIFICATION_CODE = 12;

    /**
     * Root of the inflated panel layout; showControlView adds it on each start command, and a
     * second add while attached throws and is only printed.
     */
    private View controlPanelView;
    private WindowManager windowManager;
    /**
     * Window layout for the panel: full width, wrapped height, anchored to the bottom edge.
     */
    private WindowManager.LayoutParams params;
    private Point size;
    private Display display;
    /**
     * True once a drop has left the panel fully open; onDrag uses it to pick the collapse
     * threshold (one sixth when opening, five sixths when already open).
     */
    private boolean viewVisible = false;
    /**
     * Screen size read once in onCreate; height is the basis of every margin calculation below and
     * is not refreshed on rotation.
     */
    private int width, height;

    /**
     * Handle shown while the panel is collapsed; touching it hides it and shows slideLayout, and
     * every collapse path makes it visible again.
     */
    private View touchView;
    private View shadowView;
    private RelativeLayout panelLayout;

    private FrameLayout touchLayout;
    private FrameLayout slideLayout;
    private Context mContext;

    private ToggleButton toggleWifi;
    private ToggleButton toggleBluetooth;
    private ToggleButton toggleRotation;
    private ToggleButton toggleNightMode;
    private ToggleButton toggleFlash;

    private SeekBar sbBrightness;
    private SeekBar sbMusicSound;
    private LinearLayout layoutSound;
    private TextViewMedium tvSound;

    private ImageView imAirPlane;
    private ImageView imSbSound;
    private ImageView imData;
    private ImageView imSound;
    private ImageView imCamera;
    private ImageView imCalculator;
    private ImageView imSetting;

    /**
     * Bounds of the view touched at ACTION_DOWN, in parent coordinates; ACTION_MOVE compares the
     * finger against it to tell a drag from a tap.
     */
    private Rect rect;

    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver mReceiver;
    private AudioManager audioManager;
    /**
     * Set by onConfigurationChanged; while true, onTouch and onDrag leave the panel where it is.
     */
    private boolean screenLandscape = false;
    /**
     * Full-screen window added and removed by the TURN_ON_PANEL and TURN_OFF_PANEL broadcasts to
     * dim the screen for night mode.
     */
    private View overlayView;
    private WindowManager.LayoutParams overlayParams;
    /**
     * Camera held open only while the torch is on; null otherwise, which is what turnOnOffFlash
     * checks before releasing.
     */
    private Camera camera;

    /**
     * Returns null because the service is only started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Base context used for system services, inflation, settings and broadcasts throughout the
        // service.
        mContext = getBaseContext();

        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        display = windowManager.getDefaultDisplay();
        size = new Point();
        // Size is captured before initUI because initUI sizes the panel from height.
        display.getSize(size);
        width = size.x;
        height = size.y;

        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // TYPE_PHONE lets the panel window draw above other apps, which needs the
        // draw-over-other-apps permission.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Touches outside the window pass to the app below and the window never takes key focus,
        // so the panel does not block input beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSPARENT;

        controlPanelView = LayoutInflater.from(mContext).inflate(R.layout.view_control_panel, null);
        // Must run after audioManager and height are set, since it reads the music stream's
        // maximum and sizes the panel from height.
        initUI(controlPanelView);
        // Hides the status and navigation bars while the panel is shown: sticky immersive on
        // KitKat and later, low profile with fullscreen flags before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            controlPanelView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else controlPanelView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Second window used for night mode; it is only built here and gets attached when the
        // TURN_ON_PANEL broadcast arrives.
        overlayView = LayoutInflater.from(mContext).inflate(R.layout.overlay_view, null);
        overlayParams = new WindowManager.LayoutParams();
        overlayParams.gravity = Gravity.TOP;
        overlayParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        overlayParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // TYPE_SYSTEM_OVERLAY windows never receive input, so the overlay covers the screen
        // without blocking touches to the panel or apps.
        overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        overlayParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        overlayParams.format = PixelFormat.TRANSPARENT;
        // Draws the whole overlay window at 40 percent opacity over everything beneath it.
        overlayParams.alpha = 0.4f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // foreground notification that opens the app and cannot be cleared
        Intent notiIntent = new Intent(mContext, MainActivity.class);
        notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent with request code 0 and replaces
        // its extras.
        PendingIntent notiPI = PendingIntent.getActivity(mContext, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_os11)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.access))
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(notiPI)
                .build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Runs the service in the foreground with this notification, which lowers the chance the
        // system kills it while the panel is on screen.
        startForeground(NOTIFICATION_CODE, notification);
    }

    private void initUI(View view) {
        touchView = view.findViewById(R.id.touch_view);
        shadowView = view.findViewById(R.id.shadow_view);
        touchLayout = view.findViewById(R.id.touch_layout);
        slideLayout = view.findViewById(R.id.slide_layout);
        panelLayout = view.findViewById(R.id.panel_layout);

        // Parks the panel fully below the screen; for example height 1920 and a 72 px status bar
        // give a 1848 px tall panel at bottomMargin -1920, so when opened its top stays below the
        // status bar.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panelLayout.getLayoutParams();
        lp.bottomMargin = -height;
        lp.height = height - Utils.getStatusBarHeight(mContext);
        panelLayout.setLayoutParams(lp);
        // Background comes from preferences; CHANGE_BACKGROUND and declareUI read it again so a
        // new choice shows without recreating the view.
        panelLayout.setBackgroundResource(PreferenceUtils.getBackgroundResource(mContext));

        toggleWifi = view.findViewById(R.id.toggle_wifi);
        toggleBluetooth = view.findViewById(R.id.toggle_bluetooth);
        imAirPlane = view.findViewById(R.id.im_air_plane);
        imData = view.findViewById(R.id.im_data);
        sbBrightness = view.findViewById(R.id.sb_brightness);
        sbMusicSound = view.findViewById(R.id.sb_sound_music);
        imSbSound = view.findViewById(R.id.im_sb_sound_music);
        toggleRotation = view.findViewById(R.id.toggle_rotation);
        toggleNightMode = view.findViewById(R.id.toggle_night_mode);
        layoutSound = view.findViewById(R.id.layout_sound);
        imSound = view.findViewById(R.id.im_sound);
        tvSound = view.findViewById(R.id.tv_sound);
        toggleFlash = view.findViewById(R.id.toggle_flash);
        imCamera = view.findViewById(R.id.im_camera);
        imCalculator = view.findViewById(R.id.im_calculator);
        imSetting = view.findViewById(R.id.im_setting);

        // touchLayout, touchView and shadowView feed onTouch, which starts drags; touchLayout and
        // slideLayout receive the drag events in onDrag.
        touchLayout.setOnTouchListener(this);
        touchLayout.setOnDragListener(this);
        touchView.setOnClickListener(this);
        touchView.setOnTouchListener(this);
        slideLayout.setOnDragListener(this);
        shadowView.setOnClickListener(this);
        shadowView.setOnTouchListener(this);
        toggleWifi.setOnCheckedChangeListener(this);
        toggleBluetooth.setOnCheckedChangeListener(this);
        toggleRotation.setOnCheckedChangeListener(this);
        toggleNightMode.setOnCheckedChangeListener(this);
        toggleFlash.setOnCheckedChangeListener(this);
        imAirPlane.setOnClickListener(this);
        imData.setOnClickListener(this);
        layoutSound.setOnClickListener(this);
        imCamera.setOnClickListener(this);
        imCalculator.setOnClickListener(this);
        imSetting.setOnClickListener(this);
        toggleWifi.setOnLongClickListener(this);
        toggleBluetooth.setOnLongClickListener(this);

        // Matches the 0 to 255 range of Settings.System.SCREEN_BRIGHTNESS so progress is written
        // as is.
        sbBrightness.setMax(255);
        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Runs for programmatic setProgress from declareUI as well as for the user;
                    // writing system settings needs the write-settings permission, and a refusal
                    // is only printed.
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Max equals the stream's maximum index, so each seek step is one volume step.
        sbMusicSound.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbMusicSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (progress == 0) {
                        imSbSound.setImageResource(R.drawable.ic_sb_silent);
                    } else {
                        imSbSound.setImageResource(R.drawable.ic_sb_sound);
                    }
                    // Flags 0 change the volume without showing the system volume UI or playing a
                    // sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Attaches the panel window before the receiver exists; on repeated starts the add throws
        // and is caught.
        showControlView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.Intents.HAS_INCOMING);
        filter.addAction(Constants.Intents.CHANGE_BACKGROUND);
        filter.addAction(Constants.Intents.TURN_ON_PANEL);
        filter.addAction(Constants.Intents.TURN_OFF_PANEL);
        filter.addAction(Constants.Intents.HIDE_PANEL);

        // A repeated start command would otherwise leave the previous receiver registered
        // alongside the new one.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Constants.Intents.HAS_INCOMING:
                        tryHidePanel();
                        break;
                    case Constants.Intents.TURN_ON_PANEL:
                        try {
                            // Adding the overlay while it is already attached throws and is
                            // printed, so repeated TURN_ON_PANEL broadcasts are harmless.
                            windowManager.addView(overlayView, overlayParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Constants.Intents.TURN_OFF_PANEL:
                        try {
                            windowManager.removeView(overlayView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Constants.Intents.CHANGE_BACKGROUND:
                        panelLayout.setBackgroundResource(PreferenceUtils.getBackgroundResource(mContext));
                        break;
                    case Constants.Intents.HIDE_PANEL:
                        tryHidePanel();
                        break;
                }
            }
        };

        mContext.registerReceiver(mReceiver, filter);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    private void showControlView() {
        try {
            windowManager.addView(controlPanelView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideControlView() {
        try {
            windowManager.removeView(controlPanelView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs every control to current system state whenever a drop leaves the panel open.
     * setChecked fires onCheckedChanged, but those handlers only act when the setting differs from
     * the new checked state, so syncing changes nothing.
     */
    private void declareUI() {
        panelLayout.setBackgroundResource(PreferenceUtils.getBackgroundResource(mContext));

        // Ringer mode decides icon and label; the three branches match the cycle used by the sound
        // button in onClick.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            imSound.setImageResource(R.drawable.ic_sound);
            tvSound.setText(mContext.getString(R.string.sound));
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            imSound.setImageResource(R.drawable.ic_vibrate);
            tvSound.setText(mContext.getString(R.string.vibrate));
        } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            imSound.setImageResource(R.drawable.ic_silent);
            tvSound.setText(mContext.getString(R.string.silent));
        }

        try {
            // Reading brightness throws SettingNotFoundException when the key is absent, which
            // leaves the seek bar at its previous value.
            sbBrightness.setProgress(Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sbMusicSound.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                imSbSound.setImageResource(R.drawable.ic_sb_silent);
            } else {
                imSbSound.setImageResource(R.drawable.ic_sb_sound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (airPlaneEnabled()) {
            imAirPlane.setImageResource(R.drawable.ic_airplane_on_selector);
        } else imAirPlane.setImageResource(R.drawable.ic_airplane_off_selector);


        // A null adapter means the device has no Bluetooth, so the toggle is disabled rather than
        // left to act on nothing.
        if (bluetoothAdapter != null) {
            toggleBluetooth.setEnabled(true);
            if (!isBluetoothEnabled()) {
                toggleBluetooth.setChecked(false);
            } else {
                toggleBluetooth.setChecked(true);
            }
        } else {
            toggleBluetooth.setEnabled(false);
        }

        if (!wifiManager.isWifiEnabled()) { // wifi
            toggleWifi.setChecked(false);
        } else {
            toggleWifi.setChecked(true);
        }

        if (dataMobileOn()) {
            imData.setImageResource(R.drawable.ic_data_on);
        } else imData.setImageResource(R.drawable.ic_data_off);

        // ACCELEROMETER_ROTATION 0 means rotation is locked; a missing key also reads as 0, so the
        // toggle shows off.
        if (android.provider.Settings.System.getInt(mContext.getContentResolver(), //rotate
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            toggleRotation.setChecked(false);
        } else {
            toggleRotation.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Airplane mode is not switched here; the button opens the system airplane settings
            // and collapses the panel.
            case R.id.im_air_plane: // airplane
                Intent airPlaneIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                airPlaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(airPlaneIntent);
                tryHidePanel();
                break;
            case R.id.im_data: // data mobile
                // The data button opens data roaming settings rather than toggling mobile data
                // directly.
                Intent dataIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                dataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dataIntent);
                tryHidePanel();
                break;
            case R.id.layout_sound: // sound
                // Cycles the ringer silent to normal to vibrate to silent, updating icon and label
                // to the mode just set.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    imSound.setImageResource(R.drawable.ic_sound);
                    tvSound.setText(mContext.getString(R.string.sound));
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    imSound.setImageResource(R.drawable.ic_vibrate);
                    tvSound.setText(mContext.getString(R.string.vibrate));
                } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    imSound.setImageResource(R.drawable.ic_silent);
                    tvSound.setText(mContext.getString(R.string.silent));
                }
                break;
            case R.id.im_camera: // camera
                try {
                    // Without a camera app startActivity throws; the exception is printed and the
                    // panel still collapses.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cameraIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tryHidePanel();
                break;
            case R.id.im_calculator: // calculator
                try {
                    Intent calculatorIntent = new Intent();
                    calculatorIntent.setAction(Intent.ACTION_MAIN);
                    // CATEGORY_APP_CALCULATOR matches whichever calculator the device registers;
                    // if none exists, ActivityNotFoundException is caught.
                    calculatorIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                    calculatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(calculatorIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                tryHidePanel();
                break;
            case R.id.im_setting: // settings
                Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(settingIntent);
                tryHidePanel();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_wifi://wifi
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(wifiIntent);
                tryHidePanel();
                return true;
            case R.id.toggle_bluetooth:// bluetooth
                Intent bluetoothIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                bluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(bluetoothIntent);
                tryHidePanel();
                return true;

        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggle_wifi://wifi
                // Calls setWifiEnabled only when the radio differs from the checked state, which
                // keeps the sync in declareUI from issuing calls.
                if (isChecked) {
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                } else {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    }
                }
                break;

            case R.id.toggle_bluetooth:// bluetooth
                // The null check mirrors declareUI, where a missing adapter disables the toggle.
                if (bluetoothAdapter != null) {
                    if (isChecked) {
                        if (!isBluetoothEnabled()) {
                            setBluetooth(true);
                        }
                    } else {
                        if (isBluetoothEnabled()) {
                            setBluetooth(false);
                        }
                    }
                }
                break;

            case R.id.toggle_rotation: // rotate
                // Writes 1 or 0 to ACCELEROMETER_ROTATION only when the stored value differs, so
                // auto-rotate follows the toggle.
                if (isChecked) {
                    if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                        android.provider.Settings.System.putInt(mContext.getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION,
                                1);
                    }
                } else {
                    if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        android.provider.Settings.System.putInt(mContext.getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION,
                                0);
                    }
                }
                break;

            case R.id.toggle_night_mode:
                // Night mode goes through a broadcast that the receiver registered in
                // onStartCommand turns into adding or removing the overlay window.
                if (isChecked) {
                    mContext.sendBroadcast(new Intent(Constants.Intents.TURN_ON_PANEL));
                } else {
                    mContext.sendBroadcast(new Intent(Constants.Intents.TURN_OFF_PANEL));
                }
                break;

            case R.id.toggle_flash:
                // The parameter means turn off, so checked passes false (torch on) and unchecked
                // passes true (torch off).
                if (isChecked) {
                    turnOnOffFlash(false);
                } else {
                    turnOnOffFlash(true);
                }
                break;


        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panelLayout.getLayoutParams();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (!screenLandscape) {
                    // Snaps fully open once the finger is near the top; with height 1920 and a
                    // screen height of 1920, 1920 minus y must reach 1728, so y at or above the
                    // top 192 px.
                    if (Utils.getScreenHeight() - event.getY() >= height * 9 / 10) {
                        lp.bottomMargin = 0;
                        panelLayout.setLayoutParams(lp);
                        try {
                            // Opening starts TransActivity; SINGLE_TOP keeps repeated location
                            // events from stacking new instances.
                            Intent transIntent = new Intent(mContext, TransActivity.class);
                            transIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(transIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Otherwise the panel follows the finger: y 1500 gives margin -1500, so
                        // the panel's top sits near the finger.
                        lp.bottomMargin = -((int) event.getY());
                        panelLayout.setLayoutParams(lp);
                    }

                }
                break;
            case DragEvent.ACTION_DROP:
                if (!screenLandscape) {
                    if (!viewVisible) {
                        // First drop after pulling up: with height 1920, release within 320 px of
                        // the bottom (1920 / 6) collapses the panel, anything higher opens it.
                        if (Utils.getScreenHeight() - event.getY() <= height / 6) {
                            lp.bottomMargin = -height;
                            panelLayout.setLayoutParams(lp);
                            touchView.setVisibility(View.VISIBLE);
                            slideLayout.setVisibility(View.GONE);
                            viewVisible = false;
                            // Sent on every collapse, paired with the TransActivity started when
                            // the panel opens.
                            mContext.sendBroadcast(new Intent(Constants.Intents.FINISH_TRANS_ACTIVITY));
                        } else {
                            lp.bottomMargin = 0;
                            panelLayout.setLayoutParams(lp);
                            viewVisible = true;

                            // Refreshes the controls only once the panel has settled open, not on
                            // each location event.
                            declareUI();

                            try {
                                Intent transIntent = new Intent(mContext, TransActivity.class);
                                transIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(transIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // When already open, the panel collapses unless released high: with height
                        // 1920, a distance from the bottom of 1600 (1920 * 5 / 6) or less closes
                        // it.
                        if (Utils.getScreenHeight() - event.getY() <= height * 5 / 6) {
                            lp.bottomMargin = -height;
                            panelLayout.setLayoutParams(lp);
                            touchView.setVisibility(View.VISIBLE);
                            slideLayout.setVisibility(View.GONE);
                            viewVisible = false;
                            mContext.sendBroadcast(new Intent(Constants.Intents.FINISH_TRANS_ACTIVITY));
                        } else {
                            lp.bottomMargin = 0;
                            panelLayout.setLayoutParams(lp);
                            viewVisible = true;

                            declareUI();
                        }
                    }
                }
                break;
            default:
                // Events not handled above, such as entered and exited, report false.
                return false;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false at the end so click listeners on touchView and shadowView still fire after
        // a tap.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Bounds are taken from the view's own left, top, right and bottom, matching the
                // coordinates rebuilt in ACTION_MOVE.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                if (v.getId() == R.id.touch_view) {
                    touchView.setVisibility(View.GONE);
                    slideLayout.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panelLayout.getLayoutParams();
                    // Peeks the panel 100 px plus the navigation bar above its hidden position;
                    // with height 1920 and a 96 px bar, margin becomes -1724.
                    lp.bottomMargin = -height + 100 + Utils.getNavigationBarHeight(mContext);
                    panelLayout.setLayoutParams(lp);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving on shadowView starts a drag with panelLayout as local state and a blank
                // FrameLayout as the shadow, so only the margin changes show.
                if (v.getId() == R.id.shadow_view && !screenLandscape) {
                    if (height - event.getY() <= height) {
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(new FrameLayout(mContext));
                        panelLayout.startDrag(data, shadowBuilder, panelLayout, 0);
                    }
                } else if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    touchView.setVisibility(View.GONE);
                    slideLayout.setVisibility(View.VISIBLE);
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(new FrameLayout(mContext));
                    panelLayout.startDrag(data, shadowBuilder, panelLayout, 0);
                }
                break;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape collapses the panel and blocks drags until the orientation returns to
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenLandscape = true;
            tryHidePanel();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenLandscape = false;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Animates a collapse over 500 ms with 5 ms ticks, margin moving linearly from 0 to -height;
     * for height 1920 with 250 ms left, margin is -960. Exceptions while setting up the timer are
     * printed.
     */
    private void tryHidePanel() {
        try {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panelLayout.getLayoutParams();
            // slide the panel down over 500 ms
            CountDownTimer timer = new CountDownTimer(500L, 5L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    lp.bottomMargin = -((int) ((float) height * (500L - millisUntilFinished) / 500.0F));
                    panelLayout.setLayoutParams(lp);
                }

                @Override
                public void onFinish() {
                    // The final tick rarely lands exactly on 500 ms, so onFinish pins the margin
                    // to -height and restores the collapsed state.
                    lp.bottomMargin = -height;
                    panelLayout.setLayoutParams(lp);
                    touchView.setVisibility(View.VISIBLE);
                    slideLayout.setVisibility(View.GONE);
                    viewVisible = false;
                    mContext.sendBroadcast(new Intent(Constants.Intents.FINISH_TRANS_ACTIVITY));
                }
            };
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Removes both windows, releases the torch and unregisters the receiver; removing a window
        // that is not attached throws and is printed.
        hideControlView();
        try {
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing true releases the held camera, if any, so the torch does not stay on after the
        // service stops.
        turnOnOffFlash(true);

        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private boolean isBluetoothEnabled() {
        // Reads the default adapter again instead of the field; callers reach this only when
        // bluetoothAdapter is non-null.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    private void setBluetooth(boolean enable) {
        // enable and disable return before the radio finishes switching, so the new state appears
        // asynchronously.
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Probes the camera by opening it: a RuntimeException means another client holds it and
     * returns true, otherwise the probe is released in finally. While this service holds the torch
     * camera, the probe also fails.
     */
    private boolean isCameraUsebyApp() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (camera != null) camera.release();
        }
        return false;
    }

    private void turnOnOffFlash(boolean turnOff) {

        // Does nothing on devices without a flash, so the toggle has no effect there.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (turnOff) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } else {
                // Skips turning on when the camera is busy, including when this service already
                // holds it, so a second open never happens.
                if (!isCameraUsebyApp()) {
                    camera = Camera.open();
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                    // Torch mode is set before startPreview; stopPreview and release in the off
                    // branch undo both.
                    camera.startPreview();
                }
            }
        }
    }

    private boolean airPlaneEnabled() {
        // AIRPLANE_MODE_ON is read from Settings.System with default 0, so a missing key reads as
        // off.
        return Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Reports data as on only when a SIM is ready: reads the mobile_data key from Settings.Global
     * on API 17 and later and from Settings.Secure before; a missing key defaults to 1, and no SIM
     * always gives false.
     */
    private boolean dataMobileOn() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        boolean mobileYN = false;
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Global.getInt(mContext.getContentResolver(), "mobile_data", 1) == 1) {
                    mobileYN = true;
                } else mobileYN = false;
            } else {
                if (Settings.Secure.getInt(mContext.getContentResolver(), "mobile_data", 1) == 1) {
                    mobileYN = true;
                } else mobileYN = false;
            }
        }

        return mobileYN;
    }
}
