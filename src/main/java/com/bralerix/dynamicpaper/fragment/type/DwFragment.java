/*
 * Lists pictures scraped from paged HTML in a three-column grid with pull-to-refresh and
 * load-more. Page 12 is fetched first and on every refresh, and each load-more fetches the next
 * number. getPicData builds the URL on a pool thread, and doRequest parses it with Jsoup into
 * PicInfo items. Those come back to mHandler as message 1, or 88 on failure. The page field,
 * shared by the callbacks and handleMessage, decides whether results replace or extend the list. A
 * tap starts PicActivity with the item's picture path.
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

public class DwFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Prefix of every request URL; the page number and ".html" are appended to it.
     */
    private String path = "https://sj.enterdesk.com/dongwushijie/";
    /**
     * 12 is both the first page fetched and the refresh marker. Equality with 12 decides whether
     * message 1 clears the list and which indicator it ends.
     */
    private int page = 12;

    /**
     * Same object the adapter is given; after setup handleMessage is the only place that clears or
     * extends it.
     */
    private List<PicInfo> mList;
    private PicAdapter mAdapter;
    private ThreadPoolExecutor poolExecutor;

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView rvPic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mn, container, false);
        initView(view);
        return view;
    }

    /**
     * Called on each onCreateView, creating a new list, pool and adapter; the first page is
     * requested only if NetUtil reports a connection.
     */
    private void initView(View view) {
        mList = new ArrayList<>();
        // The pool has 20 core threads, up to 60 threads, and a queue of 50. Idle threads, core
        // ones included, exit after 10 seconds. Under the default policy, a task submitted while 60 run and 50
        // wait is rejected with RejectedExecutionException.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.allowCoreThreadTimeOut(true);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        // 设置下拉刷新和上拉加载更多的风格
        refreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        refreshViewHolder.setUltimateColor(R.color.black);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        rvPic = view.findViewById(R.id.rv_paper);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        rvPic.setLayoutManager(gridLayoutManager);
        rvPic.addItemDecoration(new SpaceItemDecoration(10));
        mAdapter = new PicAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                intent.putExtra("type", position);
                intent.putExtra("picPath", mList.get(position).getPicPath());
                intent.putExtra("picName", "动物" + position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        if (NetUtil.isNetworkConnected(mContext)) {
            page = 12;
            getPicData(page);
        } else {
            // Offline, the indicator is ended and a network-error toast shown; with nothing queued
            // the grid stays empty until a refresh.
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The Runnable uses the parameter's value at submit time, not the field, so later page changes
     * don't affect a queued request; 13 gives path followed by "13.html".
     */
    private void getPicData(final int page) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = path + page + ".html";
                doRequest(url);
            }
        });
    }

    /**
     * Executes on a pool thread and hands results only to mHandler. An IOException leaves document
     * null, so 88 is sent; otherwise 1 is sent with the found items, even when none were found.
     */
    private void doRequest(String url) {
        List<PicInfo> list = new ArrayList<>();
        Document document = null;
        try {
            document = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            mHandler.sendEmptyMessage(88);
        } else {
            // Every anchor under div > dl > dd in the matched container adds one PicInfo of its
            // href and its img's src.
            Elements elesHref = document.getElementsByClass("egeli_pic_m center").select("div > dl > dd > a");
            if (elesHref.size() > 0) {
                for (Element element : elesHref) {
                    String href = element.attr("href");
                    String picUrl = element.select("img").attr("src");
                    Log.e("picdebug", "href : " + href + "                 img : " + picUrl);
                    list.add(new PicInfo(href, picUrl));
                }
            }
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    /**
     * Bound to the thread that constructs the fragment, so handleMessage never runs on pool
     * threads and all list and adapter changes happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: a refresh returning 20 items clears the list, which then holds 20;
                    // a load-more at 13 with 20 more ends loading-more and leaves 40.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("picdebug", "mList.size = " + mList.size());
                    if (mList.size() > 0) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Shown only when the whole list is empty; an empty load-more page after
                        // earlier results shows no toast.
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                        // Undoes the load-more increment, so a failed 14 falls back to 13 and the
                        // next load-more tries 14 again.
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // Resetting to 12 makes the handler clear the list before adding the first page.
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
            // Pre-increment moves page from 12 to 13 before the request. A failed request
            // moves it back.
            getPicData(++page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        // true is returned even offline, after the load-more indicator has already been ended.
        return true;
    }
}
