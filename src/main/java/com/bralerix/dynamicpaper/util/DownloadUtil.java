/*
 * Streams a URL into a file on a new thread per call and reports through OnDownloadListener:
 * onDownloading after each chunk read, then one of onDownloadSuccess or onDownloadFailed. Every
 * callback runs on that worker thread, not the main thread, so a listener that touches views must
 * post to the main thread itself. get hands out one shared instance, created on its first call.
 */
package com.bralerix.dynamicpaper.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a thread of its own; the listener is called on that thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;

    /**
     * The instance holds no fields, so sharing it across calls carries no state between downloads.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Writes url to destFileDir/destFileName, making the folder if needed.
     */
    public void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength is -1 when the server sends no length; progress then stays
                    // at 0 for the whole download.
                    long total = connection.getContentLength();
                    File dir = new File(destFileDir);
                    // mkdirs also creates missing parent folders; a folder that cannot be made
                    // shows up as the exception from FileOutputStream below.
                    dir.mkdirs();
                    file = new File(dir, destFileName);
                    // Both streams are closed before onDownloadSuccess runs, so the listener gets
                    // a fully written file.
                    try (InputStream is = connection.getInputStream(); OutputStream fos = new FileOutputStream(file)) {
                        byte[] buf = new byte[2048];
                        long sum = 0;
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percent is computed in long arithmetic: 3,000 of 12,000 bytes gives
                            // 3000*100/12000 = 25.
                            listener.onDownloading(total > 0 ? (int) (sum * 100 / total) : 0);
                        }
                    }
                } catch (Exception e) {
                    // Any exception lands here, including one thrown by the listener's own
                    // onDownloading; the return keeps onDownloadSuccess from also running.
                    listener.onDownloadFailed(e);
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
