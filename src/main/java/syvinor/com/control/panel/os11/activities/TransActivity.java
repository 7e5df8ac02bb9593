package syvinor.com.control.panel.os11.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import syvinor.com.control.panel.os11.util.Constants;

/**
 * Transparent screen that ControlPanelService starts while the panel is open, so that Back reaches
 * the app: Back asks the service to hide the panel, and the service's FINISH_TRANS_ACTIVITY
 * broadcast closes this screen.
 */
public class TransActivity extends Activity {

    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(mReceiver, new IntentFilter(Constants.Intents.FINISH_TRANS_ACTIVITY));
    }

    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(Constants.Intents.HIDE_PANEL));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
