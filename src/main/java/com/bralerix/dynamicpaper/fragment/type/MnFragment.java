/*
 * Shows a three-column grid of pictures scraped from a paged HTML listing, with pull-down refresh
 * and load-more. Each fetch is queued on a thread pool, where Jsoup downloads and parses one page.
 * The result comes back as a Handler message, so mList and the adapter change only inside
 * handleMessage. The field page is the shared state: refresh resets it to 12, load-more increments
 * it before queuing, and the handler reads it on reply to choose between replacing and appending.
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
 * 美女
 */
public class MnFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private RecyclerView rvPic;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Backing list for the adapter. handleMessage is the only place it is cleared or extended, and
     * the click listener reads it by position.
     */
    private List<PicInfo> mList;
    private PicAdapter mAdapter;
    private ThreadPoolExecutor poolExecutor;
    private String path = "https://sj.enterdesk.com/woman/";
    /**
     * 12 marks the first page. At 12 the handler replaces the list, and the pull-down refresh is
     * ended instead of load-more.
     */
    private int page = 12;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mn, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mList = new ArrayList<>();
        // 20 core threads, up to 60, and all threads stay idle for 10 seconds. Once the queue of
        // 50 is full and 60 threads are busy, execute throws RejectedExecutionException.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.allowCoreThreadTimeOut(true);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.black);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        rvPic = view.findViewById(R.id.rv_paper);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
        rvPic.setLayoutManager(linearLayoutManager);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(10);
        rvPic.addItemDecoration(spaceItemDecoration);
        // The adapter is built on mList itself, the same instance the handler later passes to
        // setData.
        mAdapter = new PicAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                // The grid position is sent as "type" and also numbers the title, so the cell at
                // position 4 is named "美女4".
                intent.putExtra("type", pos);
                intent.putExtra("picPath", mList.get(pos).getPicPath());
                intent.putExtra("picName", "美女" + pos);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);
        // The first load runs only with a connection. Without one, the refresh state is ended and
        // a toast reports the network error, and the grid stays empty until the user pulls down.
        if (NetUtil.isNetworkConnected(mContext)) {
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The URL uses the value passed in, so page 13 gives path + "13.html". The handler checks the
     * field page.
     */
    private void getPicData(final int page) {
        // Jsoup's get blocks on network I/O, which Android does not allow on the main thread, so
        // the work runs on a pool thread. The runnable captures the parameter, so a later change
        // to the field cannot alter this request's URL.
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = path + page + ".html";
                doRequest(url);
            }
        });
    }

    private void doRequest(String url) {
        List<PicInfo> list = new ArrayList<>();
        Document doc = null;
        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (doc == null) {
            mHandler.sendEmptyMessage(88);
        } else {
            // Each anchor found under the listing block gives one PicInfo, built from the link's
            // href and its nested img src. A page with no matches still sends an empty list as
            // message 1.
            Elements elements = doc.getElementsByClass("egeli_pic_m center").select("div > dl > dd > a");
            if (elements.size() > 0) {
                for (Element element : elements) {
                    String href = element.attr("href");
                    String src = element.select("img").attr("src");
                    Log.e("devuser", "href : " + href + "                 img : " + src);
                    PicInfo picInfo = new PicInfo(href, src);
                    list.add(picInfo);
                }
            }
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    /**
     * Created with no explicit looper, so it runs messages on the looper of the thread that
     * constructs the fragment. what 1 carries a parsed list and what 88 marks a failed download.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The field is read when the reply arrives, not when the request was sent. At
                    // 12 the reply counts as a refresh, so old items are dropped before the new
                    // ones are added.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    // doRequest is the only sender of what 1 and always attaches a List<PicInfo>,
                    // so this unchecked cast holds.
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("devuser", "mList.size = " + mList.size());
                    // When the list stays empty, only a toast is shown.
                    if (mList.size() > 0) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    // A failed first page leaves page at 12. A failed page 13 brings page back to
                    // 12, so the next load-more asks for 13 again.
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
        // Runs when the user pulls down. Without a connection the indicator closes at once and the
        // current items stay as they were.
        if (NetUtil.isNetworkConnected(mContext)) {
            // Reset before fetching so that the handler clears the list and ends the refresh.
            page = 12;
            getPicData(12);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when the grid asks for more. Without a connection the indicator closes and page is left
     * alone, so a later attempt asks for the same page.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // page advances before the request and is restored on failure, so the next load-more
            // asks for the same page again.
            page++;
            getPicData(page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
