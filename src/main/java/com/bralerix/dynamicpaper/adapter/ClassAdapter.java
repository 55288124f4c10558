/*
 * Shows WallInfo entries in a RecyclerView as a picture plus a name, where each picture is an app
 * resource id stored as text. onCreateViewHolder inflates item_class, and the ViewHolder looks up
 * its three views once. onBindViewHolder fills those views for a position and, when a listener is
 * set, wires the item click to it.
 */
package com.bralerix.dynamicpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.info.WallInfo;

import java.util.List;

/**
 * 动态壁纸分类（final）
 */
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ViewHolder>{
    private LayoutInflater mInflater;//动态加载布局
    private List<WallInfo> mList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public ClassAdapter(Context context, List<WallInfo> mList) {
        mInflater = LayoutInflater.from(context);
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_class, parent, false);
        return new ViewHolder(view);
    }

    /**
     * getPicUrl must hold a decimal resource id. Integer.valueOf parses it, so a non-numeric or
     * null value throws during binding, and Glide loads the resource by that id.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // 图片地址为资源 id
        Glide.with(mContext).load(Integer.valueOf(mList.get(position).getPicUrl())).into(holder.imageView);
        holder.tvName.setText(mList.get(position).getWallName());
        // The click handler is attached only while binding, so a listener set after items are
        // bound reaches them only once they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so the
                    // reported index follows items that moved since binding. The listener receives
                    // llContent, not the whole item view.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.llContent, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public RelativeLayout llContent;
        public TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_pic);
            llContent = itemView.findViewById(R.id.ll_content);
            tvName = itemView.findViewById(R.id.tv_album_name);
        }
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
