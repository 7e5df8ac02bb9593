package syvinor.com.control.panel.os11.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.util.Constants;
import syvinor.com.control.panel.os11.util.PreferenceUtils;

/**
 * Tells how to open the panel. Closing it with its button saves FIRST_LAUNCH, so MainActivity does
 * not show it again by itself.
 */
public class ManualDialog extends Dialog {

    public ManualDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manual);
        findViewById(R.id.tv_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.saveBoolean(Constants.Preferences.FIRST_LAUNCH, true, getContext());
                dismiss();
            }
        });
    }
}
