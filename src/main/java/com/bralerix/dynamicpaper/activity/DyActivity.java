package com.bralerix.dynamicpaper.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.adapter.DyAdapter;
import com.bralerix.dynamicpaper.base.BaseActivity;

/**
 * Grid of the videos of the extra "type"; a tap plays one in VideoActivity.
 */
public class DyActivity extends BaseActivity {
    /**
     * Types 1 to 7 in ClassesFragment's order: 风景, 美女, 星辰, 大海, 卡通, 搞笑, 萌宠.
     */
    private static final Integer[][] CLASSES = {{R.raw.f1, R.raw.f2}, {R.raw.m1, R.raw.m2}, {R.raw.x1, R.raw.x2},
            {R.raw.h1, R.raw.h2}, {R.raw.a1, R.raw.a2}, {R.raw.b1, R.raw.b2}, {R.raw.c1, R.raw.c2}};
    /**
     * Type 10: ChoiceFragment's nine tiles, in tile order.
     */
    private static final Integer[] CHOICE = {R.raw.f1, R.raw.m1, R.raw.x1, R.raw.h1, R.raw.a1, R.raw.b1, R.raw.c1,
            R.raw.f2, R.raw.m2};

    private int type;

    /**
     * The raw video ids of a type: 1 to 7 one category, 10 the featured ones, any other all of them.
     */
    public static Integer[] getVideos(int type) {
        if (type == 10) {
            return CHOICE;
        }
        if (type >= 1 && type <= CLASSES.length) {
            return CLASSES[type - 1];
        }
        Integer[] all = new Integer[CLASSES.length * 2];
        for (int i = 0; i < all.length; i++) {
            all[i] = CLASSES[i / 2][i % 2];
        }
        return all;
    }

    @Override
    protected void initView() {
        type = getIntent().getIntExtra("type", 0);
        RecyclerView rvDy = findViewById(R.id.rv_dy);
        rvDy.setLayoutManager(new GridLayoutManager(mContext, 2));
        DyAdapter adapter = new DyAdapter(mContext, getVideos(type));
        adapter.setOnItemClickListener(new DyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("pic", position);
                startActivity(intent);
            }
        });
        rvDy.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_dy;
    }
}
