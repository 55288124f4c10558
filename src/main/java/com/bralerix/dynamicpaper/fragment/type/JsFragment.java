/*
 * Fills a three-column picture grid from a paged HTML listing and opens PicActivity when an item
 * is tapped. initView sets up the thread pool, refresh layout, grid and adapter, then asks for the
 * starting page. Refresh resets page to 4 and load-more increments it; both call getPicData, which
 * builds the URL and runs doRequest on a pool thread. doRequest parses the page with Jsoup into
 * PicInfo items and posts them to mHandler, which ends the right indicator and replaces or extends
 * mList. Because mHandler reads page when the result arrives, the current value of that field
 * decides whether a result counts as a refresh.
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

public class JsFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView rvPic;
    /**
     * Shared with PicAdapter as the same instance, so the handler edits it in place and redraws;
     * the click listener indexes it by grid position.
     */
    private List<PicInfo> mList;
    private PicAdapter mAdapter;

    /**
     * Base of every request URL; getPicData decides what, if anything, is appended to it.
     */
    private String path = "https://sj.enterdesk.com/junshiwuqi/";
    // page number the listing starts from; a refresh goes back to it
    private int page = 4;
    private ThreadPoolExecutor poolExecutor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mn, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mList = new ArrayList<>();

        // Keeps 20 core threads and grows to 60 only after 50 tasks are queued. All threads stop
        // after 10 s idle. With 60 busy and 50 queued, execute throws RejectedExecutionException.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.allowCoreThreadTimeOut(true);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.black);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        rvPic = view.findViewById(R.id.rv_paper);
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        rvPic.setLayoutManager(manager);
        rvPic.addItemDecoration(new SpaceItemDecoration(10));
        // Built over mList, which is why initView creates the list before the adapter.
        mAdapter = new PicAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                // The extras are the tapped position, the picPath of that PicInfo and a fixed
                // prefix followed by the position, e.g. position 2 gives the prefix plus "2".
                intent.putExtra("type", position);
                intent.putExtra("picPath", mList.get(position).getPicPath());
                intent.putExtra("picName", "军事"+position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // The first load follows the same branches as a pull-to-refresh: the starting page when
        // online, otherwise the indicator is ended and a toast is shown.
        if (NetUtil.isNetworkConnected(mContext)){
            page = 4;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field, and the Runnable captures this value, so later changes to
     * the field do not affect a task already queued.
     */
    private void getPicData(final int page){
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url;
                // Page 1 maps to the bare listing path with no suffix; any other page appends the
                // number and ".html", so page 5 gives path + "5.html".
                if (page == 1){
                    url = path;
                } else {
                    url = path + page +".html";
                }
                doRequest(url);
            }
        });
    }

    // runs on a pool thread; reports back to mHandler with 1 (loaded) or 88 (failed)
    private void doRequest(String url) {
        // Filled on the pool thread and handed over as the message object; this method does not
        // use it after sending.
        List<PicInfo> list = new ArrayList<>();
        Document document = null;
        try {
            // Blocks the pool thread for the download and parse; an IOException leaves document
            // null, which is reported as 88.
            document = Jsoup.connect(url).get();
        }catch (IOException e){
            e.printStackTrace();
        }
        if (document == null){
            mHandler.sendEmptyMessage(88);
        } else {
            // Takes the anchors reached by div > dl > dd > a under the elements returned for that
            // class string; each anchor becomes one grid item.
            Elements elements = document.getElementsByClass("egeli_pic_m center")
                    .select("div > dl > dd > a");
            if (elements.size() > 0){
                for (Element element : elements){
                    String href = element.attr("href");
                    // Elements.attr yields the src of the first img under the anchor that has one,
                    // or an empty string when none does.
                    String src = element.select("img").attr("src");
                    Log.e("PaperLog", "href : " + href + "                 img : " + src);
                    list.add(new PicInfo(href, src));
                }
            }
            // Sent even for an empty list, so the indicator is still ended and the handler decides
            // whether to show the no-results toast.
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)){
            // Setting page back to 4 before the request makes mHandler treat the result as a
            // refresh and clear the list first.
            page = 4;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)){
            // The counter moves before the request, and moves back if that request fails.
            page++;
            getPicData(page);
        } else {
            // Without a network the counter stays where it was, so the next load-more repeats the
            // same page.
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }


    /**
     * Built with the no-argument constructor, it is bound to the looper of the thread that
     * constructs the fragment, so list and view changes run there rather than on a pool thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Whether page is still 4 chooses the indicator to end and whether the list
                    // is replaced.
                    if (page == 4){
                        // Example: a refresh leaves page at 4, so its result ends the refresh
                        // indicator and clears the grid; a load-more that reached page 5 only ends
                        // the loading indicator and appends.
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("PaperLog", "mList.size = " + mList.size());
                    // The check covers the whole list, so the no-results toast appears only when
                    // it is still empty after this merge; an empty page after earlier ones shows
                    // nothing.
                    if (mList.size() > 0){
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    Toast.makeText(mContext, "网络加载错误", Toast.LENGTH_SHORT).show();
                    if (page == 4) {
                        mRefreshLayout.endRefreshing();
                    } else {
                        mRefreshLayout.endLoadingMore();
                        // Example: a load-more for page 5 fails, page returns to 4, and the next
                        // load-more asks for 5 again.
                        page--;
                    }
                    break;
            }
        }
    };
}
