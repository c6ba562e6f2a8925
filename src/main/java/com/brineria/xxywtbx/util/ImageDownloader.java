/*
 * Fetches images over HTTP into local files on a fixed pool of three threads: download only saves
 * the file, while loadImage also decodes it and hands the bitmap to the main thread. Both go
 * through saveToFile, which skips a file that is already present and otherwise streams the
 * response into a per-thread temporary file before renaming it into place. One shared instance
 * holds the pool. checkExecutor must run before the first download or load, because the pool
 * starts null, and it builds a new pool after a shutdown.
 */
package com.brineria.xxywtbx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads images into a directory on a thread pool. A file that is already there is not fetched
 * again; a download is written to a temporary file and renamed, so a reader never sees half a file.
 */
public class ImageDownloader {

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap, int requestId);
    }

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each build one.
     */
    private static ImageDownloader instance;
    private ExecutorService executor;
    /**
     * Numbers loadImage requests from 1 upward; the number comes back with the callback so a
     * caller can tell which request a bitmap answers.
     */
    private final AtomicInteger nextRequestId = new AtomicInteger();

    public static synchronized ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    // 线程池未建或已关闭时重建
    public synchronized void checkExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3);
        }
    }

    // 后台下载图片到 dir/fileName
    public void download(final String url, final String dir, final String fileName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    saveToFile(url, new File(dir, fileName));
                } catch (IOException e) {
                    Log.e("ImageDownloader", "下载失败: " + url, e);
                }
            }
        });
    }

    // 取得 dir/fileName（没有时先下载），解码后在主线程回调；失败时不回调
    public void loadImage(final String url, final String dir, final String fileName,
                          final ImageLoadCallback callback) {
        // Taken on the caller's thread before queueing, so numbers follow call order.
        final int requestId = nextRequestId.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                try {
                    saveToFile(url, file);
                } catch (IOException e) {
                    Log.e("ImageDownloader", "下载失败: " + url, e);
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(bitmap, requestId);
                        }
                    });
                }
            }
        });
    }

    private static void saveToFile(String url, File file) throws IOException {
        // An existing file counts as done; it is neither checked nor refreshed.
        if (file.isFile()) return;
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The thread id stops two pool threads fetching the same file from writing one temporary
        // file, e.g. photo.jpg.12.tmp and photo.jpg.13.tmp.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any final status other than 200 fails the download and leaves no file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // If the rename fails but the file now exists, another thread finished first and its
            // copy is kept.
            if (!tmp.renameTo(file) && !file.isFile()) {
                throw new IOException("无法保存: " + file);
            }
        } finally {
            conn.disconnect();
            // Removes the temporary file after any failure; after a successful rename it no longer
            // exists and this does nothing.
            tmp.delete();
        }
    }
}
