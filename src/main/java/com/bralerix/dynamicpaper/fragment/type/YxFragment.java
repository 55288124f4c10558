/*
 * Shows a three-column grid of wallpaper thumbnails scraped from one category listing of a
 * wallpaper site, with pull-to-refresh and load-more. getPicData runs the work on a thread pool.
 * There doRequest downloads and parses the page with Jsoup and hands the result to the main thread
 * through mHandler, as message 1 with a PicInfo list or 88 on failure. The shared page field
 * decides how the handler applies a result: 12 replaces the list and any higher value appends to
 * it. Tapping a cell opens PicActivity with that cell's scraped link.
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
 * 游戏 fragment
 *
 */
public class YxFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Base listing URL; getPicData appends the page number and ".html", so page 13 requests
     * .../youximanhua/13.html.
     */
    private String path = "https://sj.enterdesk.com/youximanhua/";
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView rvPic;
    private PicAdapter mAdapter;
    /**
     * The adapter is built with this same list and given it again through setData; the handler and
     * the click listener read and change it on the main thread.
     */
    private List<PicInfo> mList;
    /**
     * 12 marks the first page. A refresh resets to it, and the handler treats 12 as a refresh,
     * whose page replaces the list, and any higher value as load-more.
     */
    private int page = 12;
    private ThreadPoolExecutor poolExecutor;

    // 1: page loaded, 88: request failed
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A page of 12 means the result answers the first load or a refresh, so old
                    // items are cleared before the new ones are added; any other page answers
                    // load-more and only stops that indicator.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    // msg.obj is the list built in doRequest. An empty page still ends the
                    // indicator, and the no-results toast appears only when the whole list is
                    // empty after adding.
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("minghao", "mList.size = " + mList.size());
                    if (mList.size() > 0 ) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                        // Undoes the increment made in onBGARefreshLayoutBeginLoadingMore, so the
                        // next load-more asks for the same page again: a failed 14 puts page back
                        // to 13.
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain the refreshLayout and rv_paper ids that initView looks
        // up.
        View view = inflater.inflate(R.layout.fragment_mn, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Created before the adapter so that both refer to one list.
        mList = new ArrayList<>();
        // The pool keeps 20 core threads and allows up to 60, and idle threads, core ones included,
        // stop after 10 s. With 60 busy and 50 queued, execute throws RejectedExecutionException under the
        // default policy.
        poolExecutor = new ThreadPoolExecutor(20,60,10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.allowCoreThreadTimeOut(true);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // From here on, pull and load-more gestures call the two delegate methods at the end of
        // the class.
        mRefreshLayout.setDelegate(this);
        // 为了增加下拉刷新头部和加载更多的通用性，提供了以下可选配置选项  -------------START
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        refreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        refreshViewHolder.setUltimateColor(R.color.black);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        //-------------END
        rvPic = view.findViewById(R.id.rv_paper);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        rvPic.setLayoutManager(gridLayoutManager);
        rvPic.addItemDecoration(new SpaceItemDecoration(10));
        mAdapter = new PicAdapter(mContext,mList);
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                // "type" carries the grid position, picPath the href scraped for that cell, and
                // picName the category label plus position, for example 游戏5.
                intent.putExtra("type",position);
                intent.putExtra("picPath",mList.get(position).getPicPath());
                intent.putExtra("picName","游戏" + position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // The first load uses page 12, so its result goes through the handler's refresh branch.
        // With no network it ends the refresh indicator and shows a toast instead.
        if (NetUtil.isNetworkConnected(mContext)) {
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter hides the field, so the task uses the page number as it was when submitted,
     * even if the field changes before the task runs.
     */
    private void getPicData(final int page) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String tempPath = path + page + ".html";

                doRequest(tempPath);
            }
        });
    }

    /**
     * Runs on a pool thread and touches no views; it reports back only by posting to mHandler.
     */
    private void doRequest(String path) {
        List<PicInfo> list = new ArrayList<>();
        Document doc = null;
        try {
            // On IOException doc stays null and message 88 is sent. A page that loads but matches
            // nothing yields message 1 with an empty list.
            doc = Jsoup.connect(path).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (doc == null) {
            mHandler.sendEmptyMessage(88);
            return;
        }
        // Each anchor matching the selector becomes one PicInfo, with its href as the detail link
        // and the src of its nested img as the thumbnail.
        Elements divs = doc.getElementsByClass("egeli_pic_m center").select("div > dl > dd > a");
        if (divs.size() > 0) {
            for (Element div : divs) {
                String picPath = div.attr("href");
                String imgSum = div.select("img").attr("src");
                Log.e("minghao", "href : " + picPath + "                 img : "+ imgSum);
                list.add(new PicInfo(picPath, imgSum));
            }
        }
        // The list is sent even when empty, so the handler still ends the pending refresh or
        // load-more.
        mHandler.obtainMessage(1, list).sendToTarget();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh resets page to 12 before fetching, so the handler replaces the list
        // rather than appending.
        if (NetUtil.isNetworkConnected(mContext)) {
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // The page advances before the request is made; message 88 moves it back.
            page++;
            getPicData(page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
