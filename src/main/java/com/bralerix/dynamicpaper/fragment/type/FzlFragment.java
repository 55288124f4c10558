/*
 * Shows pictures scraped from numbered HTML pages in a three-column grid, refreshing from the
 * first page and appending later pages on load-more. getPicData hands a page number to the thread
 * pool. There doRequest fetches and parses that page with Jsoup and posts message 1 with the
 * parsed PicInfo list, or 88 on failure, to mHandler. Only mHandler changes mList and ends the
 * refresh indicators, choosing between replacing and appending by reading the shared page field.
 * Tapping an item starts PicActivity with the item's position and picture path.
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

public class FzlFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Base address; the page number and ".html" are appended, so the first request is this path
     * followed by 12.html.
     */
    private String path = "https://sj.enterdesk.com/feizhuliushouji/";
    /**
     * Starting page, also read as the "fresh load" flag. While it equals 12, the handler clears
     * mList and ends refreshing rather than loading-more, so all three must match.
     */
    private int page = 12;

    /**
     * Executes the fetches so that Jsoup runs only on pool threads, not on the handler's thread.
     */
    private ThreadPoolExecutor poolExecutor;
    private RecyclerView rvPic;
    private PicAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, passed at construction and again through setData; only
     * mHandler clears or extends it.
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
        // Created before the adapter and click listener below, which both read it.
        mList = new ArrayList<>();
        // 20 core threads, growing to 60, with 50 queued tasks. All threads stop after 10 s
        // idle. Beyond 60 running plus 50 waiting, execute is rejected by the default policy.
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
                // position is used as an index into mList, and the name extra is the category text
                // followed by the position, e.g. that text plus 7 for item 7.
                Intent intent = new Intent(getActivity(), PicActivity.class);
                intent.putExtra("type", position);
                intent.putExtra("picPath", mList.get(position).getPicPath());
                intent.putExtra("picName", "非主流" + position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // Online, page is reset to 12 so the handler replaces rather than appends; offline, the
        // refresh indicator ends and a toast is shown.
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
     * The lambda keeps the page passed here for the URL, while the handler checks the field when
     * the result arrives.
     */
    private void getPicData(int page) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With page 13 after one load-more, this builds path followed by 13.html.
                String requestUrl = path + page + ".html";
                doRequest(requestUrl);
            }
        });
    }

    /**
     * Executes on a pool thread and hands the page's items to mHandler, which alone changes mList
     * and the UI.
     */
    private void doRequest(String url) {
        List<PicInfo> list = new ArrayList<>();
        Document document = null;
        try {
            // IOException, which includes an HTTP error status, leaves document null, and that
            // becomes message 88.
            document = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            mHandler.sendEmptyMessage(88);
        } else {
            // One item per anchor under dl > dd in the matched container: the anchor's href and a
            // nested img's src, an empty string when there is none.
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

            // Posted even for an empty list, leaving the choice between clear, append and toast to
            // the handler.
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    /**
     * The no-argument constructor ties it to the looper of the thread constructing the fragment,
     * so posts from pool threads are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Page 12 means a fresh load: old items are dropped before adding. Example: 30
                    // items shown, a refresh returns 24, leaving 24; load-more page 13 returning
                    // 24 makes 48.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    // The cast is unchecked but holds, since message 1 is only posted by doRequest
                    // with its ArrayList.
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("PicLog", "mList.size = " + (mList.size()));
                    // The toast depends on the total after merging, so an empty later page on a
                    // non-empty list just re-binds.
                    if (mList.size() > 0) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    // A failed fetch ends the matching indicator. Example: load-more to 13 fails,
                    // page goes back to 12, and the next load-more asks for 13 again.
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
        // Existing items remain until a successful result clears them in the handler.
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
        boolean netWorkState = NetUtil.isNetworkConnected(mContext);
        // page is now above 12, so the handler appends this result to the current list.
        if (netWorkState) {
            page++;
            getPicData(page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
