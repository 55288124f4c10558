/*
 * Displays pictures scraped from numbered HTML pages in a three-column grid, starting at page 10.
 * Pull-to-refresh reloads from page 10, and load-more appends the next page. getPicData queues the
 * fetch on a thread pool, and doRequest parses the page with Jsoup and posts message 1 with the
 * PicInfo list, or 88 on failure, to mHandler. mHandler alone changes mList and the indicators,
 * and it decides between replacing and appending by reading the shared page field. Tapping an item
 * opens PicActivity with its position and picture path.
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

public class GxFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Base address; appending the page number and ".html" gives path followed by 10.html for the
     * first request.
     */
    private String path = "https://sj.enterdesk.com/gaoxiaotupian/";
    /**
     * First page here is 10, not 12. It also marks a fresh load: the handler clears mList and
     * ends refreshing only while page equals 10, so keep all three equal.
     */
    private int page = 10;

    /**
     * Runs each fetch, so Jsoup is only called on pool threads and never blocks the handler's
     * thread.
     */
    private ThreadPoolExecutor poolExecutor;
    private RecyclerView rvPic;
    private PicAdapter mAdapter;
    /**
     * The same list object is handed to mAdapter at construction and through setData; mHandler is
     * the only code that clears or extends it.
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
        // Must exist before the adapter and click listener that follow, since both use it.
        mList = new ArrayList<>();
        // 20 core threads, max 60, with a 50-slot queue. All threads idle out after 10 s.
        // Once 60 are busy and 50 are queued, execute throws a rejection under the default policy.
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
                // position appended, e.g. that text plus 2 for item 2.
                Intent intent = new Intent(getActivity(), PicActivity.class);
                intent.putExtra("type", position);
                intent.putExtra("picPath", mList.get(position).getPicPath());
                intent.putExtra("picName", "搞笑" + position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // Online, page is set back to 10 so the handler replaces the list; offline, the refresh
        // indicator is ended with a toast.
        boolean netWorkState = NetUtil.isNetworkConnected(mContext);
        if (netWorkState) {
            page = 10;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The URL uses this captured argument, but the handler reads the page field when the result
     * arrives.
     */
    private void getPicData(final int page) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // After one load-more page is 11, giving path followed by 11.html.
                String requestUrl = path + page + ".html";
                doRequest(requestUrl);
            }
        });
    }

    /**
     * Called on a pool thread, where it collects the page's items; mList and views change only in
     * mHandler.
     */
    private void doRequest(String url) {
        List<PicInfo> list = new ArrayList<>();
        Document document = null;
        try {
            // An IOException, an HTTP error status included, leaves document null, and that is
            // posted as message 88.
            document = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null) {
            mHandler.sendEmptyMessage(88);
        } else {
            // Each anchor under dl > dd in the matched container becomes a PicInfo built from its
            // href and a nested img's src, which is an empty string if absent.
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

            // Posted even when empty; the handler chooses between clearing, appending and the
            // no-results toast.
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that builds the fragment,
     * which is where pool-thread posts are handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Page 10 replaces the list, and any higher page appends. Example: a refresh
                    // returning 24 items leaves 24, then page 11 returning 24 makes 48.
                    if (page == 10) {
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    // The unchecked cast is sound because message 1 is only posted by doRequest
                    // with its ArrayList.
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("PicLog", "mList.size = " + (mList.size()));
                    // Tested on the merged total, so an empty later page on a non-empty list only
                    // re-binds the existing items.
                    if (mList.size() > 0) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    // Example: load-more to 11 fails, page drops back to 10, and the next
                    // load-more requests 11 again.
                    if (page == 10) {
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
        // Old items stay visible until a successful result clears them in the handler.
        boolean netWorkState = NetUtil.isNetworkConnected(mContext);
        if (netWorkState) {
            page = 10;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean netWorkState = NetUtil.isNetworkConnected(mContext);
        // Raising page above 10 makes the handler append this result instead of replacing the
        // list.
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
