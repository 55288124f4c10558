/*
 * Shows a three-column grid of pictures scraped from numbered HTML pages. The first page loads
 * when the view is created and again on pull-to-refresh, and load-more fetches the next page.
 * getPicData queues a task on the thread pool, and doRequest fetches and parses the page with
 * Jsoup. doRequest then posts either message 1, carrying a list of PicInfo, or message 88 when the
 * fetch failed. mHandler is the only place that changes mList or the refresh indicators, and it
 * reads the shared page field to decide whether a result replaces the list or extends it.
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

public class FjFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Base address; getPicData appends the page number and ".html", so page 12 requests this path
     * followed by 12.html.
     */
    private String path = "https://sj.enterdesk.com/yishufengjing/";
    /**
     * This is the first page number and also the "fresh load" marker. The handler clears the list
     * and ends refreshing instead of loading-more only while page equals 12, so these
     * three places must change together.
     */
    private int page = 12;

    /**
     * Runs the network fetches, so Jsoup is called only on pool threads and never on the handler's
     * thread.
     */
    private ThreadPoolExecutor poolExecutor;
    private RecyclerView rvPic;
    private PicAdapter mAdapter;
    /**
     * The list that mAdapter displays: the adapter receives this same reference at construction
     * and again through setData, and items are cleared or appended only inside mHandler.
     */
    private List<PicInfo> mList;
    private BGARefreshLayout mRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mn, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // mList must exist before the adapter and click listener below are built, since both use
        // it.
        mList = new ArrayList<>();
        // 20 core threads, up to 60, with a queue of 50. Threads, core ones included, stop after
        // 10 s idle. With 60 running and 50 queued, a further execute is rejected by the default
        // policy.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(50));
        poolExecutor.allowCoreThreadTimeOut(true);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        refreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        refreshViewHolder.setUltimateColor(R.color.black);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        rvPic = view.findViewById(R.id.rv_paper);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        rvPic.setLayoutManager(layoutManager);
        //设置item的间距
        rvPic.addItemDecoration(new SpaceItemDecoration(10));
        mAdapter = new PicAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mList directly. The name extra is the category text with the
                // position appended, so item 4 gets that text followed by 4.
                Intent intent = new Intent(getActivity(), PicActivity.class);
                intent.putExtra("type", position);
                intent.putExtra("picPath", mList.get(position).getPicPath());
                intent.putExtra("picName", "风景" + position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // The initial load follows the same path as pull-to-refresh. Online, page is reset to 12
        // so the handler treats the result as a fresh list; offline, the refresh indicator is
        // ended and a toast is shown.
        boolean netWorkState = NetUtil.isNetworkConnected(mContext);
        if (netWorkState) {
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The page number is captured when the task is queued, but the handler still reads the field
     * when the result arrives.
     */
    private void getPicData(final int page) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the captured argument, so a load-more that raised page to 13 requests path
                // followed by 13.html.
                String requestUrl = path + page + ".html";
                doRequest(requestUrl);
            }
        });
    }

    /**
     * Runs on a pool thread and hands the page's items to the handler, which alone changes mList
     * and touches views.
     */
    private void doRequest(String url) {
        List<PicInfo> list = new ArrayList<>();
        Document document = null;
        try {
            // A connection failure or an HTTP error status surfaces here as IOException, leaving
            // document null, and that is reported as message 88.
            document = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            mHandler.sendEmptyMessage(88);
        } else {
            // Each anchor under dl > dd inside the matched container becomes one item: its href,
            // plus the src of a nested img, which is an empty string when no img carries one.
            Elements elements = document.getElementsByClass("egeli_pic_m center")
                    .select("div > dl > dd > a");

            if (elements.size() > 0) {
                for (Element element : elements) {
                    String href = element.attr("href");
                    String img = element.select("img").attr("src");
                    Log.e("PicLog", "href : " + href + "                 img : " + img);
                    list.add(new PicInfo(href, img));
                }
            }

            // Sent even when the list is empty; the handler then decides whether to clear, append
            // or show the no-results toast.
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment, while doRequest posts to it from pool threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A first-page result replaces the list, and any later page is appended.
                    // Example: a refresh while 8 items show, with page 12 returning 24, leaves 24;
                    // page 13 then returning 24 makes 48.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    // msg.obj is the ArrayList built in doRequest; the unchecked cast holds
                    // because message 1 is only sent from there.
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("PicLog", "mList.size = " + (mList.size()));
                    // The toast shows only when the whole list is empty after the merge; an empty
                    // later page on a non-empty list just re-binds the existing items.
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
                // Ends the indicator that page stands for; a failed load-more gives its page back.
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    // Example: load-more raises page to 13 and the fetch fails, so page returns to
                    // 12 and the next load-more asks for 13 again.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh restarts from page 12, and the old items stay visible until the handler
        // clears them on a successful result.
        boolean netWorkState = NetUtil.isNetworkConnected(mContext);
        if (netWorkState) {
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Offline, page is left unchanged, so the next attempt requests the same page number.
        boolean netWorkState = NetUtil.isNetworkConnected(mContext);
        if (netWorkState) {
            // page is no longer 12, so the handler appends this page to the existing list.
            page++;
            getPicData(page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
