/*
 * Offers twelve fixed blur drawables in a four-column grid through BackgroundAdapter. When a cell
 * is tapped, the adapter saves the choice and then calls back here. This dialog then broadcasts
 * CHANGE_BACKGROUND so that listeners can reload the background, and it closes. Cancel closes the
 * dialog without saving or broadcasting.
 */
package syvinor.com.control.panel.os11.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.adapters.BackgroundAdapter;
import syvinor.com.control.panel.os11.util.Constants;
import syvinor.com.control.panel.os11.widgets.TextViewMedium;

public class ChooseBackgroundDialog extends Dialog{

    private TextViewMedium tvCancelBg;
    private RecyclerView rvBackground;
    private Context mContext;
    private BackgroundAdapter adapter;

    /**
     * Filled only in onCreate; the order of the adds is the order shown in the grid.
     */
    private ArrayList<Integer> list = new ArrayList<>();

    public ChooseBackgroundDialog(@NonNull Context context) {
        super(context);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_background);
        // Twelve entries at four per row give three full rows.
        list.add(R.drawable.blur1);
        list.add(R.drawable.blur2);
        list.add(R.drawable.blur3);
        list.add(R.drawable.blur4);
        list.add(R.drawable.blur5);
        list.add(R.drawable.blur6);
        list.add(R.drawable.blur7);
        list.add(R.drawable.blur8);
        list.add(R.drawable.blur9);
        list.add(R.drawable.blur10);
        list.add(R.drawable.blur11);
        list.add(R.drawable.blur12);
        tvCancelBg = findViewById(R.id.tv_cancel_bg);
        rvBackground = findViewById(R.id.rv_background);

        adapter = new BackgroundAdapter(mContext, list, new BackgroundAdapter.OnBackgroundChoose() {
            @Override
            public void afterChoose() {
                // Sent after the adapter has already saved the id, so receivers that read the
                // preference get the new value.
                mContext.sendBroadcast(new Intent(Constants.Intents.CHANGE_BACKGROUND));
                dismiss();
            }
        });
        rvBackground.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        // Cell size does not depend on the content, so RecyclerView can skip re-measuring itself
        // when the items change.
        rvBackground.setHasFixedSize(true);
        rvBackground.setAdapter(adapter);
        tvCancelBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
