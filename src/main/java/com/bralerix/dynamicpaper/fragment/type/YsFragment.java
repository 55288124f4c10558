/*
 * Presents wallpaper thumbnails scraped from paged HTML listings in a three-column grid with
 * pull-down refresh and pull-up paging. Gesture callbacks set the page field on the UI thread, and
 * getPicData submits the fetch to a pool thread. doRequest parses the page with Jsoup there and
 * posts a list (what 1) or a failure (what 88) to mHandler. The handler checks page to decide
 * whether the batch replaces or extends mList, which PicAdapter renders and the tap listener
 * reads.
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

public class YsFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private BGARefreshLayout mRefreshLayout;
    private List<PicInfo> mList;                   //存放从网络获取到的图片信息集合
    private ThreadPoolExecutor poolExecutor;

    private RecyclerView rvPic;
    private PicAdapter mAdapter;

    private String path = "https://sj.enterdesk.com/dianyingdianshi/";
    /**
     * Page counter written by the refresh and load-more callbacks and by the handler's failure
     * case; starts at 12, the first page, and grows by one per load-more.
     */
    private int page = 12;

    /**
     * Created without a Looper argument, it handles messages on the thread that built the
     * fragment, so only this code, not the pool threads, changes views and mList.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 holds the parsed List<PicInfo> in obj; what 88 is an empty failure signal.
            switch (msg.what) {
                case 1:
                    // Reads the field when the message arrives. 12 means a refresh or first load
                    // finished, whose page replaces the list; anything higher means a load-more
                    // finished.
                    if (page == 12) {
                        mRefreshLayout.endRefreshing();
                        // This early notify covers an empty new batch: the toast branch below does
                        // not notify, so the adapter would otherwise miss that the list was
                        // cleared.
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRefreshLayout.endLoadingMore();
                    }
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("PicLoader", "mList.size = " + mList.size());
                    // The toast shows only when the list is empty as a whole, e.g. a refresh that
                    // matched nothing; an empty later page just redraws.
                    if (mList.size() > 0) {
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
                        // Reverses the load-more increment, so a failed page 16 leaves page at 15
                        // and the next pull-up requests 16 again.
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mn, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mList = new ArrayList<>();
        // The pool runs 20 core threads, queues 50 tasks, then grows to 60 threads; idle ones end
        // after 10 s. With all of them busy, the 111th outstanding request is rejected with
        // RejectedExecutionException.
        poolExecutor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
        // Lets the 20 core threads expire after 10 s idle as well, so no threads stay alive
        // between fetches.
        poolExecutor.allowCoreThreadTimeOut(true);

        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(mContext, true);
        refreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        refreshViewHolder.setUltimateColor(R.color.black);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        rvPic = rootView.findViewById(R.id.rv_paper);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 3);
        rvPic.setLayoutManager(mGridLayoutManager);

        rvPic.addItemDecoration(new SpaceItemDecoration(10));

        mAdapter = new PicAdapter(mContext, mList);
        // On tap, PicActivity gets the position, that item's picPath and a name of a fixed label
        // plus the position, e.g. label + "2" for the third cell.
        mAdapter.setOnItemClickListener(new PicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), PicActivity.class);
                intent.putExtra("type", position);
                intent.putExtra("picPath", mList.get(position).getPicPath());
                intent.putExtra("picName", "影视" + position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // With no network at start, nothing is fetched and page remains 12; a pull-down rechecks
        // and retries.
        if (NetUtil.isNetworkConnected(mContext)) {
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field: the pool task keeps the value passed in, while the handler
     * reads the field when the result arrives.
     */
    private void getPicData(final int page){
        //开启子线程访问网络
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //获取网页地址
                String url;
                // Page 1 uses the bare path; any other n becomes path + n + ".html", e.g. 14 gives
                // path + "14.html".
                if(page == 1){
                    url = path;
                }else {
                    url = path + page + ".html";
                }
                doRequest(url);
            }
        });
    }

    //使用Jsoup解析HTML地址
    private void doRequest(String url){
        List<PicInfo> list = new ArrayList<>();
        Document doc = null;
        try{
            doc = Jsoup.connect(url).get();
        }catch (IOException e){
            e.printStackTrace();
        }

        // Any IOException from Jsoup, HTTP error statuses included, leaves doc null and ends here
        // as what 88.
        if(doc == null){
            mHandler.sendEmptyMessage(88);
        }else{
            // Anchors matched by the class lookup and the div > dl > dd > a selector each give one
            // PicInfo: the anchor's href and its first img's src.
            Elements hrefEles = doc.getElementsByClass("egeli_pic_m center").select("div > dl > dd > a");
            if(hrefEles.size() > 0){
                for (Element href : hrefEles) {
                    String info = href.attr("href");
                    String img = href.select("img").attr("src");
                    Log.e("PicLoader", "href : " + info + "                 img : " + img);
                    list.add(new PicInfo(info, img));
                }
            }

            // Posted even with zero anchors, so the handler still closes the refresh or load-more
            // state.
            mHandler.obtainMessage(1, list).sendToTarget();
        }
    }

    //下拉刷新回调
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // Resetting to 12 makes the handler clear the list and end the refresh rather than the
            // load-more.
            page = 12;
            getPicData(page);
        } else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    //上拉加载更多回调
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetUtil.isNetworkConnected(mContext)) {
            // The pre-increment sends the new number, e.g. 12 becomes 13, and the handler, finding
            // 13, appends the batch.
            getPicData(++page);
        } else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

}
