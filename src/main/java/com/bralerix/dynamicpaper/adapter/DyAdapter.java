/*
 * Lists dynamic wallpapers, given as an array of resource ids, each as a rounded preview with a
 * duration label. Binding turns the id into an android.resource URI for Glide and takes the label
 * from the durations table at the same position, so both arrays are indexed in step. Item clicks
 * go to an optional listener with the clicked position.
 */
package com.bralerix.dynamicpaper.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.widget.RoundAngleImageView;

public class DyAdapter extends RecyclerView.Adapter<DyAdapter.ViewHolder>{
    private LayoutInflater mInflater;//动态加载布局
    /**
     * Raw resource ids. The array length sets the item count, and every index here must also exist
     * in durations.
     */
    private Integer[] mList;
    private DyAdapter.OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public DyAdapter(Context context, Integer[] mList) {
        mInflater = LayoutInflater.from(context);
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public DyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_dy, parent, false);
        return new DyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DyAdapter.ViewHolder holder, int position) {
        //glide解析加载图片
        Uri uri = Uri.parse("android.resource://com.bralerix.dynamicpaper/"+mList[position]);
        Glide.with(mContext).load(uri).into(holder.imageView);

        // durations is a fixed table read by position, so position 0 shows its first entry. A
        // position past its end throws ArrayIndexOutOfBoundsException while binding.
        holder.tvDuration.setText(durations[position]);
        // The handler is set only while binding, so a listener has to be registered before items
        // are bound to reach them.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the item is clicked, so the index stays right
                    // if items moved. The callback gets llContent, not the item view.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.llContent, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RoundAngleImageView imageView;
        public RelativeLayout llContent;
        public TextView tvDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_pic);
            llContent = itemView.findViewById(R.id.ll_content);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }

    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //动态壁纸时间
    private String[] durations = {"00:10", "00:09", "00:02", "00:11", "00:07", "00:07", "00:08", "00:09","00:06","00:13",
            "00:10", "00:11", "00:11", "00:11", "00:07", "00:10", "00:08", "00:07", "00:08", "00:07", "00:08", "00:10",
            "00:15", "00:13", "00:11", "00:08", "00:07", "00:05", "00:08", "00:05", "00:06", "00:09","00:07","00:07",
            "00:07","00:11","00:11","00:11","00:08","00:12","00:07","00:07","00:08","00:07","00:08","00:07",
            "00:07","00:25","00:10", "00:09", "00:02", "00:11", "00:07", "00:07", "00:08", "00:09","00:06","00:13",
            "00:10", "00:11", "00:11", "00:11", "00:07", "00:10", "00:08", "00:07", "00:08", "00:07", "00:08", "00:10",
            "00:15", "00:13", "00:11", "00:08", "00:07", "00:05", "00:08", "00:05", "00:06", "00:09","00:07","00:07",
            "00:07","00:11","00:11","00:11","00:08","00:12"
    };
}
