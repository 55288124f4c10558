/*
 * Shows nine fixed preview tiles and three links, all built once in initView and handled by a
 * single click switch. Each tile's image comes from a raw resource that Glide loads into a rounded
 * image view, and its duration label comes from durations. Tapping a tile starts VideoActivity
 * with type 10 and a zero-based pic index. The three more links start DyActivity with type 0, a
 * value ClassesFragment never sends because its types begin at 1. Views are looked up and given
 * listeners only when the view is created.
 */
package com.bralerix.dynamicpaper.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.activity.DyActivity;
import com.bralerix.dynamicpaper.activity.VideoActivity;
import com.bralerix.dynamicpaper.base.BaseFragment;
import com.bralerix.dynamicpaper.widget.RoundAngleImageView;

/**
 * Featured tab: nine preview tiles plus three "more" links. Tile n uses ivPicn, tvTimen,
 * durations[n-1], urin and pic n-1.
 */
public class ChoiceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tile containers that receive the clicks; their ids choose the pic value sent in onClick.
     */
    private RelativeLayout rlV1, rlV2, rlV3, rlV4, rlV5, rlV6, rlV7, rlV8, rlV9;
    private RoundAngleImageView ivPic1, ivPic2, ivPic3, ivPic4, ivPic5, ivPic6, ivPic7, ivPic8, ivPic9;
    /**
     * Three separate views that share a single case in onClick.
     */
    private TextView tvMore1, tvMore2, tvMore3;
    /**
     * Labels are set once from durations, and nothing updates them afterwards.
     */
    private TextView tvTime1, tvTime2, tvTime3, tvTime4, tvTime5, tvTime6, tvTime7, tvTime8, tvTime9;
    /**
     * Duration labels, one per tile in tile order. Adding a tile needs an entry here too, or
     * durations[9] throws ArrayIndexOutOfBoundsException.
     */
    private String[] durations = new String[]{"00:09", "00:07", "00:07", "00:07", "00:15", "00:09", "00:15", "00:06", "00:10"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_choice, container, false);
        initView(root);
        return root;
    }

    /**
     * Looks up views, fills images and labels, then attaches listeners. Each findViewById here
     * must find its id in fragment_choice, or the next call on the result throws
     * NullPointerException.
     */
    private void initView(View root) {
        ivPic1 = root.findViewById(R.id.iv_pic1);
        ivPic2 = root.findViewById(R.id.iv_pic2);
        ivPic3 = root.findViewById(R.id.iv_pic3);
        ivPic4 = root.findViewById(R.id.iv_pic4);
        ivPic5 = root.findViewById(R.id.iv_pic5);
        ivPic6 = root.findViewById(R.id.iv_pic6);
        ivPic7 = root.findViewById(R.id.iv_pic7);
        ivPic8 = root.findViewById(R.id.iv_pic8);
        ivPic9 = root.findViewById(R.id.iv_pic9);

        tvTime1 = root.findViewById(R.id.tv_duration1);
        tvTime2 = root.findViewById(R.id.tv_duration2);
        tvTime3 = root.findViewById(R.id.tv_duration3);
        tvTime4 = root.findViewById(R.id.tv_duration4);
        tvTime5 = root.findViewById(R.id.tv_duration5);
        tvTime6 = root.findViewById(R.id.tv_duration6);
        tvTime7 = root.findViewById(R.id.tv_duration7);
        tvTime8 = root.findViewById(R.id.tv_duration8);
        tvTime9 = root.findViewById(R.id.tv_duration9);

        // Each fixed URI pairs with the duration at the same index and with the "pic" value in
        // onClick. Reordering one list without the others gives a tile the wrong image or label.
        // For example, the fifth tile shows uri5 with durations[4] = "00:15" and opens pic 4.
        Uri uri1 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.f1);
        // Glide loads off the main thread and fills the image view when the load finishes, so the
        // image can appear after onCreateView has returned.
        Glide.with(mContext).load(uri1).into(ivPic1);
        tvTime1.setText(durations[0]);
        Uri uri2 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.m1);
        Glide.with(mContext).load(uri2).into(ivPic2);
        tvTime2.setText(durations[1]);
        Uri uri3 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.x1);
        Glide.with(mContext).load(uri3).into(ivPic3);
        tvTime3.setText(durations[2]);
        Uri uri4 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.h1);
        Glide.with(mContext).load(uri4).into(ivPic4);
        tvTime4.setText(durations[3]);
        Uri uri5 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.a1);
        Glide.with(mContext).load(uri5).into(ivPic5);
        tvTime5.setText(durations[4]);
        Uri uri6 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.b1);
        Glide.with(mContext).load(uri6).into(ivPic6);
        tvTime6.setText(durations[5]);
        Uri uri7 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.c1);
        Glide.with(mContext).load(uri7).into(ivPic7);
        tvTime7.setText(durations[6]);
        Uri uri8 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.f2);
        Glide.with(mContext).load(uri8).into(ivPic8);
        tvTime8.setText(durations[7]);
        Uri uri9 = Uri.parse("android.resource://com.bralerix.dynamicpaper/" + R.raw.m2);
        Glide.with(mContext).load(uri9).into(ivPic9);
        tvTime9.setText(durations[8]);

        tvMore1 = root.findViewById(R.id.tv_more1);
        tvMore2 = root.findViewById(R.id.tv_more2);
        tvMore3 = root.findViewById(R.id.tv_more3);

        // The fragment is the listener for all twelve clickable views, so onClick needs a case for
        // every id registered here.
        tvMore1.setOnClickListener(this);
        tvMore2.setOnClickListener(this);
        tvMore3.setOnClickListener(this);

        rlV1 = root.findViewById(R.id.rl_v1);
        rlV2 = root.findViewById(R.id.rl_v2);
        rlV3 = root.findViewById(R.id.rl_v3);
        rlV4 = root.findViewById(R.id.rl_v4);
        rlV5 = root.findViewById(R.id.rl_v5);
        rlV6 = root.findViewById(R.id.rl_v6);
        rlV7 = root.findViewById(R.id.rl_v7);
        rlV8 = root.findViewById(R.id.rl_v8);
        rlV9 = root.findViewById(R.id.rl_v9);

        rlV1.setOnClickListener(this);
        rlV2.setOnClickListener(this);
        rlV3.setOnClickListener(this);
        rlV4.setOnClickListener(this);
        rlV5.setOnClickListener(this);
        rlV6.setOnClickListener(this);
        rlV7.setOnClickListener(this);
        rlV8.setOnClickListener(this);
        rlV9.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three links fall through to one block, so they start DyActivity the same way,
            // with type 0. ClassesFragment sends position + 1, so type 0 cannot clash with a
            // category.
            case R.id.tv_more1:
            case R.id.tv_more2:
            case R.id.tv_more3: {
                Intent intent = new Intent(getActivity(), DyActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            }
            // Tile cases differ only in the pic value. For example, rl_v3 sends 2, the same index
            // its label reads from durations, so a new tile needs a case here with the next pic
            // value.
            case R.id.rl_v1: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 0);
                startActivity(intent);
                break;
            }
            case R.id.rl_v2: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 1);
                startActivity(intent);
                break;
            }
            case R.id.rl_v3: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 2);
                startActivity(intent);
                break;
            }
            case R.id.rl_v4: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 3);
                startActivity(intent);
                break;
            }
            case R.id.rl_v5: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 4);
                startActivity(intent);
                break;
            }
            case R.id.rl_v6: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 5);
                startActivity(intent);
                break;
            }
            case R.id.rl_v7: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 6);
                startActivity(intent);
                break;
            }
            case R.id.rl_v8: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 7);
                startActivity(intent);
                break;
            }
            case R.id.rl_v9: {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("type", 10);
                intent.putExtra("pic", 8);
                startActivity(intent);
                break;
            }

        }

    }
}
