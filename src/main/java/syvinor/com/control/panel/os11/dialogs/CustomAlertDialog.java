/*
 * A dialog with OK and Cancel buttons that reports the pressed button to an OnButtonClick callback
 * and then closes itself. The callback runs before dismiss, so it can still use the dialog while
 * it is showing.
 */
package syvinor.com.control.panel.os11.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.widgets.TextViewBold;
import syvinor.com.control.panel.os11.widgets.TextViewMedium;

public class CustomAlertDialog extends Dialog implements View.OnClickListener{

    private OnButtonClick onButtonClick;
    private TextViewBold tvOK;
    private TextViewMedium tvCancel;

    public CustomAlertDialog(@NonNull Context context, OnButtonClick onButtonClick) {
        super(context);
        this.onButtonClick = onButtonClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_custom);
        // Must follow setContentView, because findViewById looks up views only in the inflated
        // layout.
        initUI();
    }

    private void initUI() {
        tvOK = findViewById(R.id.tv_ok);
        tvCancel = findViewById(R.id.tv_cancel);

        tvOK.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so no other id can reach the switch.
        switch (v.getId()) {
            case R.id.tv_cancel:
                onButtonClick.onCancelPressed();
                dismiss();
                break;
            case R.id.tv_ok:
                onButtonClick.onOkPress();
                dismiss();
                break;
        }
    }

    public  interface OnButtonClick {
        void onCancelPressed();
        void onOkPress();
    }
}
