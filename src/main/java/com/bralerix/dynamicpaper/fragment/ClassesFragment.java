/*
 * Lists seven wallpaper categories, each with a name and an icon, in a three-column grid through
 * ClassAdapter. Tapping a category starts DyActivity with a type equal to its position plus one,
 * so the order of the list decides which type each category sends.
 */
package com.bralerix.dynamicpaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.activity.DyActivity;
import com.bralerix.dynamicpaper.adapter.ClassAdapter;
import com.bralerix.dynamicpaper.base.BaseFragment;
import com.bralerix.dynamicpaper.info.WallInfo;

import java.util.ArrayList;
import java.util.List;

public class ClassesFragment extends BaseFragment {

    private RecyclerView rvClasses;
    private ClassAdapter mAdapter;
    private List<WallInfo> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_classes, container, false);
        initView(root);
        return root;
    }

    /**
     * The list is rebuilt each time the view is created. With seven items and three columns, the
     * grid has rows of three, three and one.
     */
    private void initView(View root) {
        mList = new ArrayList<>();
        rvClasses = root.findViewById(R.id.rv_classes);
        mList.add(new WallInfo("风景", R.mipmap.icon_f1));
        mList.add(new WallInfo("美女", R.mipmap.icon_m1));
        mList.add(new WallInfo("星辰", R.mipmap.icon_x1));
        mList.add(new WallInfo("大海", R.mipmap.icon_h1));
        mList.add(new WallInfo("卡通", R.mipmap.icon_a1));
        mList.add(new WallInfo("搞笑", R.mipmap.icon_b1));
        mList.add(new WallInfo("萌宠", R.mipmap.icon_c1));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        rvClasses.setLayoutManager(gridLayoutManager);
        mAdapter = new ClassAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), DyActivity.class);
                // Positions start at 0, so types run from 1 to 7; for example, "大海" at position 3
                // sends type 4. Inserting a category shifts the type of every category after it.
                intent.putExtra("type", position + 1);
                startActivity(intent);
            }
        });
        rvClasses.setAdapter(mAdapter);
    }


}
