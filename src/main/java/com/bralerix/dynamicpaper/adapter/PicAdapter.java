/*
 * Displays PicInfo entries as rounded images that Glide loads from each entry's link, showing a
 * loading placeholder until the image arrives. setData swaps in a new list and redraws everything.
 * Item clicks reach an optional listener with the clicked position.
 */
package com.bralerix.dynamicpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.info.PicInfo;
import com.bralerix.dynamicpaper.widget.RoundAngleImageView;

import java.util.List;

public class PicAdapter extends RecyclerView.Adapter<PicAdapter.ViewHolder>{
    private LayoutInflater mInflater;//动态加载布局
    private List<PicInfo> mList;
    private PicAdapter.OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public PicAdapter(Context context, List<PicInfo> mList) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
    }


    /**
     * notifyDataSetChanged rebinds every visible item because no finer change is reported. The new
     * list must be non-null, since getItemCount calls size on it.
     */
    public void setData(List<PicInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();

    }

    @Override
    public PicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_pic, parent, false);
        return new PicAdapter.ViewHolder(view);
    }

    /**
     * icon_loading_pic shows until the link loads. On a recycled holder, the new Glide request
     * into the same view takes over from the earlier one.
     */
    @Override
    public void onBindViewHolder(final PicAdapter.ViewHolder holder, int position) {
        //glide解析加载图片
        Glide.with(mContext).load(mList.get(position).getPicLink()).placeholder(R.mipmap.icon_loading_pic).into(holder.imageView);

        // A listener set after binding reaches an item only once that item is bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at click time, so it reflects any moves since binding.
                    // The listener gets llContent.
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

        public RoundAngleImageView imageView;
        public RelativeLayout llContent;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_pic);
            llContent = itemView.findViewById(R.id.ll_content);

        }
    }

    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(PicAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
