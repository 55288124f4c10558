/*
 * Shows car pictures in a three-column grid taken from numbered HTML listing pages, supporting
 * pull-down refresh and load-more. Requests run on a thread pool, where Jsoup downloads and parses
 * a page. The parsed items travel back as a Handler message, and only handleMessage touches the
 * list and adapter. Refresh resets page to 12 and load-more advances it before queuing. On each
 * reply, the handler checks page to decide whether to clear the list and which indicator to end.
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
 * 汽车
 */
public class QcFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private RecyclerView rvPic;
    private BGARefreshLayout mRefreshLayout;
    /**
     * The list behind the adapter. It is modified only in handleMessage and read by position in
     * the click listener.
     */
    private List<PicInfo> mList;
    private PicAdapter mAdapter;
    private ThreadPoolExecutor poolExecutor;
    private String path = "https://sj.enterdesk.com/qichejiaotong/";
    /**
     * 12 marks the first page. The handler checks it to tell a refresh reply from a load-more
     * reply.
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
        // 20 core threads, up to 60, and all threads idle for 10 seconds. With the queue of 50
        // full and 60 threads busy, execute throws RejectedExecutionException.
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
        // Constructed on mList itself, the same object the handler later gives to setData.
        mAdapter = new PicAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                // The position is passed as "type" and used in the title, so position 2 becomes
                // "汽车2".
                intent.putExtra("type", pos);
                intent.putExtra("picPath", mList.get(pos).getPicPath());
                intent.putExtra("picName", "汽车" + pos);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);
        // Without a connection no request is made; the refresh state ends and a toast appears, and
        // the grid stays empty until a pull-down works.
        if (NetUtil.isNetworkConnected(mContext)) {
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The URL is built from the argument, e.g. 14 gives path + "14.html". The handler checks the
     * field page instead.
     */
    private void getPicData(final int page) {
        // Jsoup's blocking get cannot run on the main thread under Android's network rules, so it
        // is queued here. The argument is captured, so the URL is fixed when the task is queued.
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
            // Every matched anchor yields a PicInfo from its href and the src of its img. When
            // none match, an empty list is still posted as message 1.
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
            // The new list is the only thing handed across threads. The pool thread leaves mList
            // and the views alone.
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    /**
     * Without an explicit looper it runs on the looper of the thread creating the fragment. Code 1
     * carries items and code 88 signals a download failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Checked when the reply is handled. At 12 it is a refresh, so the old items
                    // are removed before the new ones are appended.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    // Only doRequest sends code 1, always with a List<PicInfo>, which keeps this
                    // cast valid.
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("devuser", "mList.size = " + mList.size());
                    // An empty list only shows a toast.
                    if (mList.size() > 0) {
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    // A failed refresh keeps page at 12. A failed page 15 sets page back to 14, so
                    // load-more fetches 15 again next time.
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
        // On pull-down. If offline, the indicator is ended and the shown items remain.
        if (NetUtil.isNetworkConnected(mContext)) {
            // Reset first so that the handler clears the list and ends the refresh.
            page = 12;
            getPicData(12);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On load-more. If offline, page keeps its value, so the next attempt requests the same page.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // Incremented before the request and rolled back on failure, so the next load-more
            // requests the same page again.
            page++;
            getPicData(page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
