/*
 * Shows one wallpaper category as a three-column grid filled from scraped web pages. getPicData
 * queues work on a thread pool: it builds a page URL from path and a page number, and doRequest
 * downloads that page with Jsoup, turns each link and image pair into a PicInfo, and posts the
 * list to mHandler. On the handler's thread, a load for page 12 replaces mList, while load-more
 * appends to it, and the handler then updates the adapter and ends the refresh layout's spinner.
 * The page field is shared between the refresh callbacks and the handler, so it is set before each
 * request is queued.
 */
package com.bralerix.dynamicpaper.fragment.type;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.activity.PicActivity;
import com.bralerix.dynamicpaper.adapter.PicAdapter;
import com.bralerix.dynamicpaper.base.BaseFragment;
import com.bralerix.dynamicpaper.info.PicInfo;
import com.bralerix.dynamicpaper.util.NetUtil;
import com.bralerix.dynamicpaper.util.SpaceItemDecoration;
import com.bralerix.dynamicpaper.widget.refresh.BGAMoocStyleRefreshViewHolder;
import com.bralerix.dynamicpaper.widget.refresh.BGARefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Description      :爱情
 */
public class AqFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView rvPic;
    private PicAdapter mAdapter;
    /**
     * The adapter receives this same list object. In this class only mHandler changes its
     * contents, and the item click handler reads it by position.
     */
    private List<PicInfo> mList;
    private BGARefreshLayout mRefreshLayout;
    private ThreadPoolExecutor poolExecutor;

    /**
     * Request URLs are path, then the page number, then ".html"; page 13, for example, gives path
     * + "13.html".
     */
    private String path = "https://sj.enterdesk.com/langmangaiqing/";
    /**
     * Also acts as a mode flag: 12 means the initial load or a pull-to-refresh (the handler clears
     * mList and ends refreshing), and load-more increments from it.
     */
    private int page = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_mn layout, which must contain refreshLayout and rv_paper.
        View view = inflater.inflate(R.layout.fragment_mn, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mList = new ArrayList<>();
        // Runs 20 core threads and grows toward 60 only once the 50-slot queue is full; all
        // threads exit after 10 s idle, and a task arriving with both full is rejected with
        // RejectedExecutionException.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.allowCoreThreadTimeOut(true);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Refresh and load-more gestures reach the two delegate callbacks at the end of this
        // class.
        mRefreshLayout.setDelegate(this);

        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.black);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        rvPic = view.findViewById(R.id.rv_paper);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        rvPic.setLayoutManager(gridLayoutManager);
        rvPic.addItemDecoration(new SpaceItemDecoration(10));

        // Hands the adapter the same mList, so the handler's clear and addAll show up directly in
        // what it draws.
        mAdapter = new PicAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                // Sends the grid position as "type", and for "picName" joins the category text
                // with the position (position 4 gives "爱情4").
                intent.putExtra("type", position);
                intent.putExtra("picPath", mList.get(position).getPicPath());
                intent.putExtra("picName", "爱情" + position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // With no network, the refresh layout is ended and a toast is shown, so the grid stays
        // empty until a later pull-to-refresh.
        if (NetUtil.isNetworkConnected(mContext)) {
            // The field must be set before the request, because the handler reads the field to
            // decide whether to clear mList.
            page = 12;
            getPicData(12);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field: the URL uses the argument, while the handler's clear check
     * reads the field.
     */
    private void getPicData(int page) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = path + page + ".html";
                doRequest(url);
            }
        });
    }

    /**
     * Runs on a pool thread; it hands the page's items to mHandler, so mList and views are
     * touched on the main thread only.
     */
    private void doRequest(String url) {
        // A new list per request is sent as msg.obj, so the pool thread never touches mList
        // itself.
        List<PicInfo> list = new ArrayList<>();
        Document doc = null;
        try {
            // An IOException, which includes an HTTP error status, is printed and leaves doc null.
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (doc == null) {
            // Code 88 reports failure, and the handler then ends whichever spinner matches the
            // current mode.
            mHandler.sendEmptyMessage(88);
        } else {
            Elements classListElement = doc.getElementsByClass("egeli_pic_m center").select("div > dl > dd > a");
            // When nothing matches, an empty list is still sent as code 1, so the handler ends the
            // spinner and shows the no-results toast if mList is left empty.
            if (classListElement.size() > 0) {
                for (Element element : classListElement) {
                    String href = element.attr("href");
                    String src = element.select("img").attr("src");
                    Log.e("wallpaper", "href : " + href + "                 img : " + src);
                    list.add(new PicInfo(href, src));
                }
            }
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 12 marks the initial load or a pull-to-refresh; load-more ends the footer
                    // instead.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        // Clears before addAll so a refresh replaces the items instead of adding
                        // to them. A load-more reply for page 13, for example, skips this branch
                        // and appends.
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    // The cast holds because only doRequest sends code 1, always with a
                    // List<PicInfo>.
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("wallpaper", "mList.size = " + mList.size());
                    // The toast appears only when the whole list is empty, so a load-more that
                    // returns nothing while items exist shows no toast.
                    if (mList.size() > 0) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    mRefreshLayout.endLoadingMore();
                    if (mList.size() > 0) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                        // Undoes the increment made in onBGARefreshLayoutBeginLoadingMore, so the
                        // next attempt asks for the same page again. For example, if page 14 fails
                        // the field returns to 13, and the next load-more requests 14 again.
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // Reset before queuing so the handler takes the replace branch for this reply.
            page = 12;
            getPicData(12);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // Increments before the request so the field and the argument match. After the first
            // load, for example, page goes from 12 to 13 and requests path + "13.html".
            page++;
            getPicData(page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
