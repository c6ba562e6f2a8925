/*
 * Downloads an APK through the system DownloadManager, reports progress and outcome to an optional
 * listener on the main thread, and opens the package installer when the download succeeds.
 * startDownload enqueues the request, registers the completion receiver and starts a
 * ProgressPoller, and both of them query the same downloadId. On success, the receiver copies the
 * downloaded content into the cache directory and opens it through a FileProvider URI in an
 * ACTION_VIEW intent. cancel unregisters the receiver, deletes the cached copy and removes the
 * download task.
 */
package com.brineria.xxywtbx.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateAppManager {

    public final Context context;
    public final String apkUrl, fileName;
    /**
     * Set by enqueue in startDownload; the receiver and queryProgress both filter by it, so they
     * only see this manager's download.
     */
    public long downloadId;
    /**
     * Set in startDownload and cleared by the receiver on success or failure; while it is true,
     * further startDownload calls return early.
     */
    public boolean downloading = false;
    /**
     * Obtained lazily in startDownload; the receiver and queryProgress use it without a null
     * check, so they rely on startDownload having run first.
     */
    public DownloadManager downloadManager;
    public BroadcastReceiver downloadReceiver;

    public interface DownloadListener {
        void onProgress(int progress); // 0-100
        void onSuccess();
        void onError(Throwable e);
    }
    /**
     * May be null; every callback in this class checks it and is delivered through
     * postToMainThread.
     */
    public DownloadListener listener;
    public void setListener(DownloadListener l) {
        listener = l;
    }

    public UpdateAppManager(Context context, String apkUrl, String fileName) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.fileName = fileName;
        // ACTION_DOWNLOAD_COMPLETE is broadcast for any download, so the receiver queries the
        // status of downloadId itself rather than trusting the intent.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // If no row matches, or the status is neither successful nor failed, the receiver
                // stays registered.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                        if (listener != null) {
                            postToMainThread(() -> listener.onProgress(100));
                            postToMainThread(() -> listener.onSuccess());
                        }
                        // The content URI from DownloadManager is copied to the cache before a
                        // FileProvider URI for installation is built from it.
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                        installApkFromUri(uri);
                        context.unregisterReceiver(downloadReceiver);
                        downloadReceiver = null;
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                        if (listener != null) {
                            postToMainThread(() -> listener.onError(new Exception("下载失败")));
                        }
                        // The receiver is kept so that a retry registers it again.
                        context.unregisterReceiver(downloadReceiver);
                    }
                }
                cursor.close();
            }
        };
    }

    /**
     * A new Handler on the main looper is created each call, so listener code runs on the UI
     * thread whatever thread reports the event.
     */
    public static void postToMainThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    // 删除指定目录下同名旧文件
    public final void deleteOldFile() {
        // Same directory and name as the request destination, so a file left by an earlier run is
        // cleared before the new download targets that path.
        File oldFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (oldFile.exists()) {
            if (!oldFile.delete()) {
                Log.e("UpdateAppManager", "旧文件删除失败: " + oldFile.getAbsolutePath());
            }
        }
    }

    // 启动下载（支持后台）
    public void startDownload(boolean showNotification) {
        if (apkUrl == null || apkUrl.isEmpty()) {
            if (listener != null) {
                postToMainThread(() -> listener.onError(new Exception("无效的下载地址")));
            }
            return;
        }
        // A second call while a download is active does nothing and reports nothing.
        if (downloading) return;
        downloading = true;
        deleteOldFile();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setAllowedOverRoaming(true);
        if (showNotification) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        // setVisibleInDownloadsUi is only applied below Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.setVisibleInDownloadsUi(false);
        }
        request.setTitle("应用更新");
        request.setDescription("正在下载新版本...");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        if (downloadManager == null)
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }

        // On API 33 and above, the export flag is passed explicitly; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // 启动进度轮询
        Handler handler = new Handler();
        ProgressPoller poller = new ProgressPoller(this, handler);
        handler.postDelayed(poller, 100);
    }

    /**
     * Polls the download row every 200 ms after a first 100 ms delay and forwards percentages to
     * the listener until it sees 100 percent or a final status.
     */
    public static class ProgressPoller implements Runnable {
        private final UpdateAppManager manager;
        private final Handler handler;
        public ProgressPoller(UpdateAppManager manager, Handler handler) {
            this.manager = manager;
            this.handler = handler;
        }
        @Override
        public void run() {
            Cursor cursor = manager.queryProgress();
            boolean done = false;
            if (cursor.moveToFirst()) {
                do {
                    int totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int progress = 0;
                    // Total can be unknown (non-positive) before the server reports a size, and
                    // progress then stays 0.
                    long total = cursor.getLong(totalIndex);
                    if (total > 0) {
                        long downloaded = cursor.getLong(downloadedIndex);
                        // Multiplying before dividing keeps precision, e.g. 512000 of 1024000
                        // bytes gives 51200000 / 1024000 = 50.
                        progress = (int)(downloaded * 100 / total);
                    }
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    if (manager.listener != null) {
                        final int currentProgress = progress;
                        postToMainThread(() -> manager.listener.onProgress(currentProgress));
                    }
                    // Reaching 100 percent stops polling even before the status becomes
                    // successful; the receiver still handles completion.
                    if (progress == 100) done = true;
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        done = true;
                    }
                } while (!cursor.isLast() && cursor.moveToNext());
            }
            cursor.close();
            if (!done) {
                // Reposting itself on the same handler continues polling; when done is set, the
                // chain simply ends.
                handler.postDelayed(this, 200);
            }
        }
    }

    // 查询下载进度
    public Cursor queryProgress() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // Throws if downloadManager is still null, i.e. if startDownload never reached the point
        // of creating it.
        return downloadManager.query(query);
    }

    // 取消下载
    public void cancel() {
        // The reference is null after a successful download, so a second unregister is skipped;
        // any exception from unregistering is only logged.
        if (downloadReceiver != null) {
            try {
                context.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            } catch (Exception e) {
                Log.e("UpdateAppManager", "unregisterReceiver error", e);
            }
        }
        // 删除缓存目录下的APK
        File cacheFile = new File(context.getCacheDir(), fileName);
        if (cacheFile.exists()) {
            if (!cacheFile.delete()) {
                Log.e("UpdateAppManager", "缓存APK删除失败: " + cacheFile.getAbsolutePath());
            }
        }
        // remove cancels the task if it is running and deletes its downloaded file.
        if (downloadId != -1 && downloadManager != null) {
            downloadManager.remove(downloadId); // 取消并删除下载任务和文件
        }
    }

    /**
     * Streams the URI's content through a 1 KB buffer into a cache file named fileName,
     * overwriting any earlier copy, until read returns -1.
     */
    public final File copyUriToCache(Context context, Uri uri) throws IOException {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) throw new IOException("无法打开文件流");
            File cacheFile = new File(context.getCacheDir(), fileName);
            try (FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            }
            return cacheFile;
        }
    }

    // 启动安装
    public final void installApkFromUri(Uri uri) {
        // getUriForFile only succeeds if a FileProvider is declared with this authority and its
        // paths cover the cache directory.
        String authority = context.getPackageName() + ".fileprovider";
        try {
            File file = copyUriToCache(context, uri);
            Uri fileUri = FileProvider.getUriForFile(context, authority, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // Lets the installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("installApk", "安装失败", e);
            if (listener != null) postToMainThread(() -> listener.onError(e));
        }
    }
}
