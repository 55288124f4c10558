/*
 * Shows a full-screen image scraped from a web page and offers save, set-as-wallpaper and share on
 * long press. initData starts a worker thread that fetches the page named by the "picPath" extra
 * and pulls the image URL out of it. It posts that URL as message 5, and mHandler then loads it
 * with Glide and closes the loading dialog. A long press opens BottomDialog; the chosen action
 * downloads the image into the app's external WallPaper folder, then inserts it into MediaStore,
 * applies it through WallpaperManager, or shares it. A single tap closes the activity.
 */
package com.bralerix.dynamicpaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.base.BaseActivity;
import com.bralerix.dynamicpaper.util.DownloadUtil;
import com.bralerix.dynamicpaper.widget.BottomDialog;
import com.bralerix.dynamicpaper.widget.LoadingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PicActivity extends BaseActivity {
    public static final String MIME_TYPE_IMAGE = "image/jpeg"; //分享图片
    private RelativeLayout rlShow;
    private ImageView ivPic;
    private String picPath;
    public static final String TAG = "ADManager";
    private LoadingView loadingView;
    private String picName;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for a full-screen view; LAYOUT_STABLE keeps the layout from
        // shifting as system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The permission request is asynchronous, so onCreate does not wait for the user's answer.
        verifyStoragePermissions(this);

    }

    @Override
    protected void initView() {
        rlShow = findViewById(R.id.rl_show);
        ivPic = findViewById(R.id.iv_pic);
        // Shown at once and dismissed only by message 5, which initData's worker always sends,
        // even with an empty URL.
        loadingView = new LoadingView(this, R.style.CustomDialog);
        loadingView.show();
        ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                BottomDialog bottomDialog = new BottomDialog(mContext, R.style.ShareDialog);
                bottomDialog.setOnEditListener(new BottomDialog.EditListener() {
                    @Override
                    public void save() {
                        bottomDialog.dismiss();
                        // The type parameter of downLoadPic shadows this field, so the download
                        // callback branches on the argument: 1 save, 2 wallpaper, 3 share.
                        type = 1;
                        // downLoadPath is only set once getPicUrl has parsed the page. All three
                        // actions download from whatever it holds at the moment of the tap.
                        downLoadPic(1, picName, downLoadPath);
                    }

                    @Override
                    public void set() {
                        bottomDialog.dismiss();
                        type = 2;
                        downLoadPic(2, picName, downLoadPath);
                    }

                    @Override
                    public void share() {
                        bottomDialog.dismiss();
                        type = 3;
                        downLoadPic(3, picName, downLoadPath);
                    }
                });
                bottomDialog.show();

                return true;
            }
        });

        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Message 1 hides rlShow three seconds after the view is built, whether or not the image
        // has loaded.
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    private void downLoadPic(int type, String name, String url) {
        // Files land in <app external files dir>/WallPaper/<name>.jpg, with picName used
        // unchanged, so a null name gives "null.jpg". The branches below rebuild this same path
        // from name instead of using the returned file.
        String dirName = getExternalFilesDir(null) + File.separator + "WallPaper";
        DownloadUtil.get().download(url, dirName, name + ".jpg", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.e("yanwei", "onDownloadSuccess");
                if (type == 1) {
                    try {
                        // Copies the downloaded file into the system gallery under the title
                        // name.jpg. A FileNotFoundException is only logged, and the scan broadcast
                        // and message 2 still follow.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                                file.getAbsolutePath(), name + ".jpg", null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Also asks the media scanner to index the original file in the WallPaper
                    // folder.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    mHandler.sendEmptyMessage(2);
                } else if (type == 2) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(PicActivity.this);
                    try {
                        // Only an IOException from setBitmap sends message 4; otherwise message 3
                        // reports success.
                        wallpaperManager.setBitmap(BitmapFactory.decodeFile(getExternalFilesDir(null) + File.separator + "WallPaper" + File.separator + name + ".jpg"));
                        mHandler.sendEmptyMessage(3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(4);
                    }

                } else {
                    // Any type other than 1 or 2 shares the file; sharePic does nothing if the
                    // file is missing.
                    sharePic(mContext, getExternalFilesDir(null) + File.separator + "WallPaper" + File.separator + name + ".jpg");
                }

            }

            @Override
            public void onDownloading(int progress) {
                Log.e("yanwei", "onDownloading");
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // Failures are only logged, so the user sees no toast when a download fails.
                Log.e("yanwei", "onDownloadFailed = " + e.getMessage());
            }
        });
    }

    @SuppressLint("CheckResult")
    public static int sharePic(Context context, String imagePath) {
        File file = new File(imagePath);
        if (!file.exists()) {
            return 0;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName()
                            + ".fileprovider",
                    new File(imagePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        shareIntent.setType(MIME_TYPE_IMAGE);
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.app_name));
        // The chooser starts only if some activity can handle the image/jpeg send intent;
        // otherwise nothing happens.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
        return 0;
    }


    @Override
    protected void initData() {
        picPath = getIntent().getStringExtra("picPath");
        picName = getIntent().getStringExtra("picName");
        // Jsoup does network I/O, which Android forbids on the main thread. The lookup therefore
        // runs on a new thread and hands its result to mHandler as message 5, with the URL in obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String realImgUrl = getPicUrl(picPath);
                Message message = new Message();
                message.what = 5;
                message.obj = realImgUrl;
                mHandler.sendMessage(message);
            }
        }).start();

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_pic;
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * every case runs there and may touch views. The what values are: 1 hide overlay, 2 saved, 3
     * wallpaper set, 4 wallpaper failed, 5 show image.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    rlShow.setVisibility(View.GONE);
                    break;
                case 2:
                    Toast.makeText(mContext, "已保存系统相册", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(PicActivity.this, "更改壁纸成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(PicActivity.this, "设置失败", Toast.LENGTH_SHORT).show();

                    break;
                case 5:
                    String imgpic = (String) msg.obj;
                    // An empty string from a failed lookup still reaches Glide, and the loading
                    // dialog is dismissed either way.
                    Glide.with(mContext).load(imgpic).into(ivPic);
                    loadingView.dismiss();
                    break;


            }

        }
    };

    /**
     * Written by the worker thread in getPicUrl and read by the long-press actions on the main
     * thread; it stays null until the lookup finishes.
     */
    private String downLoadPath;

    /**
     * Fetches the page at pagePath and returns the src of the img inside the element with class
     * arc_main_pic_img, also storing it in downLoadPath. Returns "" when the fetch fails or the
     * path is empty.
     */
    private String getPicUrl(String pagePath) {
        Document doc = null;
        try {
            // IllegalArgumentException is caught too, so a bad or empty path reaches the doc ==
            // null branch instead of ending the worker thread with an exception.
            doc = Jsoup.connect(pagePath).get();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            doc = null;
        }
        if (TextUtils.isEmpty(pagePath) || doc == null) {
            // Called from a worker thread, so the toast is shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "壁纸无法加载，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
            return "";
        }

        Elements picElements = doc.getElementsByClass("arc_main_pic_img");
        // Jsoup's attr returns the src of the first matching img that has one, or "" when none
        // matches. A page without that class therefore also yields an empty path.
        downLoadPath = picElements.select("img").attr("src");
        Log.e("yanwei", "playPath = " + downLoadPath);
        return downLoadPath;
    }

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Only the write permission is checked, but when it is missing, both read and write are
     * requested together under request code 1.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        try {
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
