/*
 * Shows each drawable resource id in the given list as a round thumbnail in a RecyclerView grid
 * cell. Tapping a cell stores that id with PreferenceUtils.saveBackground and then calls the
 * caller's OnBackgroundChoose.afterChoose. The list is kept by reference from the constructor, so
 * the adapter reads whatever the caller has put in it.
 */
package syvinor.com.control.panel.os11.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import syvinor.com.control.panel.os11.R;
import syvinor.com.control.panel.os11.util.PreferenceUtils;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Integer> resList = new ArrayList<>();
    private OnBackgroundChoose onBackgroundChoose;

    public BackgroundAdapter(Context context, ArrayList<Integer> resList, OnBackgroundChoose onBackgroundChoose) {
        mContext = context;
        // Replaces the empty list from the field initializer, so getItemCount reports the caller's
        // list size.
        this.resList = resList;
        this.onBackgroundChoose = onBackgroundChoose;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Glide decodes the resource id as a bitmap and loads it into the round image view
        // asynchronously.
        Glide.with(mContext).load(resList.get(position)).asBitmap().into(holder.imBackground);
        holder.layoutItemBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is saved before afterChoose runs, so the callback can rely on the new
                // preference already being stored.
                PreferenceUtils.saveBackground(resList.get(position), mContext);
                onBackgroundChoose.afterChoose();
            }
        });
    }

    @Override
    public int getItemCount() {
        return resList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout layoutItemBackground;
        private CircleImageView imBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutItemBackground = itemView.findViewById(R.id.layout_item_background);
            imBackground = itemView.findViewById(R.id.im_background);
        }
    }

    /**
     * Fired once per tap, only after the chosen id has been saved.
     */
    public interface OnBackgroundChoose {
        void afterChoose();
    }
}
