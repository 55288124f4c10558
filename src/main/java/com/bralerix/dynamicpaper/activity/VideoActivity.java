/*
 * Plays one bundled raw video on a loop. initData resolves the extras "type" and "pic" through
 * DyActivity.getVideos, the same lookup DyActivity used to fill its grid, so a tapped grid
 * position picks the same video here; initView does nothing.
 */
package com.bralerix.dynamicpaper.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.base.BaseActivity;

/**
 * Plays, looping, the raw video that the extras "type" and "pic" name in DyActivity's lists.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // "pic" indexes the array that getVideos returns for "type"; with neither extra both
        // default to 0, which gives the combined list and its first entry.
        int video = DyActivity.getVideos(getIntent().getIntExtra("type", 0))[getIntent().getIntExtra("pic", 0)];
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set in the prepared callback, once the MediaPlayer behind the
                // VideoView exists.
                mp.setLooping(true);
            }
        });
        // An android.resource URI built from the package name and the numeric resource id
        // addresses the raw resource.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + video));
        videoView.start();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_video;
    }
}
