/*
 * Lists apps from a server response and lets the user download, share, open or scan each one.
 * onCreate shows a loading dialog, asks the shared fetcher for request type 123, records the
 * screen size and creates the private `app/` directory. onFetchComplete turns each JSON row into
 * an AppItem and queues its icon download into that directory. It then hands the kept items to
 * AppListAdapter, which binds one row per item. The row buttons reach downloadUpdate,
 * ActivityHelper.shareApp or a browser intent. The activity fields appDir, loadingDialog,
 * updateManager and screenWidth are shared state that the adapter and listeners read through the
 * outer instance.
 */
package com.brineria.xxywtbx.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.http.HttpConcurrentFetcher;
import com.brineria.xxywtbx.util.ActivityHelper;
import com.brineria.xxywtbx.util.DensityUtils;
import com.brineria.xxywtbx.util.ImageDownloader;
import com.brineria.xxywtbx.util.UpdateAppManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import qrcode.QrCodeEncoder;
import ui.ToolbarStyler;

/**
 * Receives the market request's result through onFetchComplete or onFetchError.
 */
public class AppMarketActivity extends BaseActivity implements HttpConcurrentFetcher.FetchCallback {

    public Toolbar toolbar;
    public Dialog loadingDialog;
    /**
     * Holds at most one running APK download; downloadUpdate cancels and replaces it, and
     * onDestroy cancels it.
     */
    public UpdateAppManager updateManager;
    /**
     * Ends with a slash, so getView builds icon paths by appending the bare image name to it.
     */
    public String appDir;

    public FrameLayout progressContainer;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Measured once in onCreate; screenWidth sizes the enlarged QR dialog.
     */
    public int screenWidth, screenHeight;

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        ToolbarStyler.apply(this, toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isActivityValid reports false, no layout, request or directory setup happens.
        if (!isActivityValid()) return;

        setContentView(R.layout.activity_app_market);

        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);

        toolbar = findViewById(R.id.toolbar);
        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        final LinearLayout toolbarLeft = toolbar.findViewById(R.id.toolbar_left);
        setupToolbar();
        toolbarTitle.setText("示例应用商店");
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The dialog is dismissed after a non-empty list is shown, on a failed request or in
        // onDestroy.
        loadingDialog = showLoadingDialog("加载中...", true, null);

        // The same pattern appears before each ImageDownloader use: get the singleton, then call
        // checkExecutor before issuing work.
        HttpConcurrentFetcher fetcher = HttpConcurrentFetcher.getInstance();
        fetcher.checkExecutor();
        // The id passed as "123" is the requestType that onFetchComplete checks for.
        fetcher.marketapp(
                String.valueOf(123),
                this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a window service the size falls back to 720x1280, so the QR dialog still gets a
        // usable width.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            screenWidth = 720;
            screenHeight = 1280;
        }

        // Created here so later icon downloads and the cached-file check in getView share one
        // existing directory.
        appDir = getFilesDir() + "/app/";
        File file = new File(appDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and cancels the download so neither outlives the activity's views.
        if (!isActivityValid()) return;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (updateManager != null) {
            updateManager.cancel();
            updateManager = null;
        }
    }

    @Override
    public void onFetchComplete(
            int requestType, String url, JSONArray jsonData, String rawResponse, byte[] bytes) {

        // Responses with another request type or a null array are ignored, and the loading dialog
        // stays up.
        if (requestType == 123 && jsonData != null) {
            ArrayList<AppItem> itemList = new ArrayList<>();
            ImageDownloader downloader = ImageDownloader.getInstance();
            downloader.checkExecutor();

            for (int i = 0; i < jsonData.length(); i++) {
                AppItem item = new AppItem();
                // Columns read per row: 0 id, 1 title, 4 APK name, 5 image URL, 6 and 7
                // "##"-joined image names and links, 8 APK URL, 9 to 13 counters. Columns 2 and 3
                // are not read.
                JSONArray row = jsonData.optJSONArray(i);

                item.appId = row.optString(0, "");
                item.title = row.optString(1, "");
                item.apkName = row.optString(4, "");
                item.imageUrl = row.optString(5, "");
                String imgNames = row.optString(6, "");
                String imgUrls = row.optString(7, "");
                item.apkUrl = row.optString(8, "");
                item.rating = row.optInt(9, 0);
                item.downloads = row.optInt(10, 0);
                item.fileSize = row.optInt(11, 0);
                item.installs = row.optInt(12, 0);
                item.reviewCount = row.optInt(13, 0);

                // Only the first "##" segment is used, so "a.png##b.png" gives "a.png". For an
                // empty string, split returns one empty element, so the field becomes "", which
                // the check below rejects.
                item.imageName = imgNames.split("##").length > 0
                        ? imgNames.split("##")[0]
                        : "";
                item.linkUrl = imgUrls.split("##").length > 0
                        ? imgUrls.split("##")[0]
                        : "";

                // A row is kept only with a non-empty link and image name whose path stays inside
                // appDir. Its icon download starts here, before the list exists, so the file may
                // already be on disk when the row is bound.
                if (!TextUtils.isEmpty(item.linkUrl) && !TextUtils.isEmpty(item.imageName)
                        && isInsideAppDir(item.imageName)) {
                    downloader.download(item.linkUrl,
                            this.appDir,
                            item.imageName);
                    itemList.add(item);
                }
            }

            // With no kept rows the list gets no adapter.
            if (!itemList.isEmpty()) {
                ListView listView = findViewById(R.id.app_list);
                AppListAdapter adapter = new AppListAdapter(this, itemList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new NoopItemClickListener());

                // Posting runs the dismissal on a later UI-thread pass, after the adapter has been
                // set.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFetchError(HttpConcurrentFetcher.HttpFetcherError error, String url) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        Toast.makeText(this, "加载失败，请检查网络后重试。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves both paths canonically and requires the target to lie strictly below the base.
     * "icons/a.png" passes; "../x.png" resolves to the parent and fails. A name resolving to the
     * base itself also fails because of the added separator. An IOException counts as outside.
     */
    private boolean isInsideAppDir(String name) {
        try {
            File base = new File(appDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The string fields start as "", while imageName and linkUrl stay null until onFetchComplete
     * fills them; ShareClickListener reads the getters.
     */
    public static class AppItem {
        public String appId = "";
        public String title = "";
        public String apkUrl = "";
        public String apkName = "";
        public String imageUrl = "";
        public String imageName;
        public String linkUrl;
        public int rating;
        public int downloads;
        public int installs;
        public int reviewCount;
        public int fileSize;

        public String getAppId() {
            return appId;
        }

        public int getFileSize() {
            return fileSize;
        }

        public int getInstalls() {
            return installs;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public int getDownloads() {
            return downloads;
        }

        public int getRating() {
            return rating;
        }
    }

    /**
     * Declared as an inner class so that row binding and its listeners can read appDir,
     * screenWidth and downloadUpdate from the activity.
     */
    public class AppListAdapter extends BaseAdapter {

        public final ArrayList<AppItem> items;
        public LayoutInflater inflater;

        public AppListAdapter(Context context, ArrayList<AppItem> itemList) {
            this.inflater = LayoutInflater.from(context);
            this.items = itemList;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated once and its views are cached in the tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_app_market, parent, false);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.app_title);
                holder.icon = convertView.findViewById(R.id.app_icon);
                holder.linkButton = convertView.findViewById(R.id.link_button);
                holder.downloadButton = convertView.findViewById(R.id.download_button);
                holder.shareButton = convertView.findViewById(R.id.share_button);
                holder.scanHint = convertView.findViewById(R.id.scan_hint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Scale icon height to 1.5 times its width
            holder.icon.post(new Runnable() {
                @Override
                public void run() {
                    int width = holder.icon.getWidth();
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(width, (int)(width * 1.5));
                    holder.icon.setLayoutParams(params);
                }
            });

            AppItem item = this.items.get(position);
            File imageFile = new File(AppMarketActivity.this.appDir +
                    item.imageName);
            // A recycled row shows only the image of the item it now holds.
            holder.icon.setTag(item.imageName);

            // A cached file is decoded on the UI thread; otherwise loadImage fetches the icon and
            // delivers it through the callback.
            if (imageFile.exists() && imageFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                holder.icon.setImageBitmap(bitmap);
            } else {
                ImageDownloader downloader = ImageDownloader.getInstance();
                downloader.checkExecutor();
                downloader.loadImage(
                        item.linkUrl,
                        AppMarketActivity.this.appDir,
                        item.imageName,
                        new ImageDownloader.ImageLoadCallback() {
                            @Override
                            public void onImageLoaded(Bitmap loadedBitmap, int requestId) {
                                // Drops the bitmap if the activity is gone or this row's tag now
                                // names another item's image.
                                if (!ActivityHelper.isActivityAlive(AppMarketActivity.this)
                                        || !item.imageName.equals(holder.icon.getTag())) {
                                    return;
                                }
                                holder.icon.setImageBitmap(loadedBitmap);
                            }
                        });
            }

            holder.titleView.setText(item.title);

            // Each button carries its data in its tag, so one listener class serves every row; a
            // new listener is set on each bind.
            holder.downloadButton.setTag(item);
            holder.downloadButton.setOnClickListener(new DownloadClickListener());

            holder.shareButton.setTag(item);
            holder.shareButton.setOnClickListener(new ShareClickListener());

            holder.linkButton.setTag(item.apkUrl);
            holder.linkButton.setOnClickListener(new LinkClickListener());

            // Runs after layout so the QR side can be computed from the label width minus 24dp. At
            // 300px wide and density 2, the side is 300 - 48 = 252px. Every row encodes the same
            // fixed address.
            holder.scanHint.post(new Runnable() {
                @Override
                public void run() {
                    holder.scanHint.setText("扫码下载（点击放大）");
                    int size = holder.scanHint.getWidth()
                            - DensityUtils.dp2px(AppMarketActivity.this, 24.0f);

                    Bitmap qrBitmap = QrCodeEncoder.createQrCode(
                            "https://market.example/Ufiles/wxlink?appid=YOUR_APP_ID&source=YOUR_APP_ID",
                            size,
                            Color.BLACK,
                            BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.qr_logo));

                    // setCompoundDrawables draws using the drawable's bounds, so they are set to
                    // the square size first.
                    final Drawable qrDrawable = new BitmapDrawable(getResources(), qrBitmap);
                    qrDrawable.setBounds(0, 0, size, size);

                    holder.scanHint.setCompoundDrawables(null, null, null, qrDrawable);
                    holder.scanHint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = new Dialog(
                                    AppMarketActivity.this,
                                    R.style.QrDialog);

                            dialog.setContentView(R.layout.dialog_qr_code);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                // The dialog is a square 90% of the screen width, so a 1080px
                                // screen gives 972x972.
                                int width = (int)(AppMarketActivity.this.screenWidth * 0.9d);
                                window.setLayout(width, width);
                                window.setGravity(Gravity.CENTER);
                                window.setDimAmount(0.7f);
                            }
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);

                            ImageView qrView = dialog.findViewById(R.id.qr_image);
                            qrView.setImageDrawable(qrDrawable);

                            dialog.show();
                        }
                    });
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView titleView;
            public Button downloadButton;
            public Button shareButton;
            public Button linkButton;
            public TextView scanHint;
        }

        public class DownloadClickListener implements View.OnClickListener {
            public DownloadClickListener() {
            }

            @Override
            public void onClick(View v) {
                // This passes the row's apkUrl (column 8) as the address and apkName as the file
                // name.
                AppItem item = (AppItem) v.getTag();
                AppMarketActivity.this.downloadUpdate(
                        item.apkUrl,
                        item.apkName);
            }
        }

        public class ShareClickListener implements View.OnClickListener {
            public ShareClickListener() {
            }

            @Override
            public void onClick(View v) {
                // Shares the app id with its five counters; the counters default to 0 for missing
                // columns.
                AppItem item = (AppItem) v.getTag();
                ActivityHelper.shareApp(
                        AppMarketActivity.this,
                        item.getAppId(),
                        item.getRating(),
                        item.getDownloads(),
                        item.getFileSize(),
                        item.getInstalls(),
                        item.getReviewCount());
            }
        }

        public class LinkClickListener implements View.OnClickListener {
            public LinkClickListener() {
            }

            @Override
            public void onClick(View v) {
                // Opens the APK URL in a viewer only if some activity resolves the intent;
                // otherwise it shows a toast.
                Uri uri = Uri.parse((String) v.getTag());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                Context appContext = MyApplication.getInstance();
                List<ResolveInfo> list =
                        appContext.getPackageManager().queryIntentActivities(
                                intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (list.isEmpty()) {
                    Toast.makeText(
                            AppMarketActivity.this,
                            "您的系统没有可用浏览器。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    AppMarketActivity.this.startActivity(intent);
                }
            }
        }
    }

    /**
     * An empty URL only shows a toast. Otherwise any running download is cancelled first, so only
     * one listener updates the shared progress views.
     */
    public final void downloadUpdate(String url, String fileName) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "更新地址无效", Toast.LENGTH_SHORT).show();
            return;
        }

        if (updateManager != null) {
            updateManager.cancel();
            updateManager = null;
        }

        updateManager = new UpdateAppManager(this, url, fileName);
        updateManager.setListener(new UpdateAppManager.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                // Reaching 100 hides the overlay even before onSuccess arrives.
                if (progress >= 100) {
                    progressContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess() {
                progressBar.setProgress(100);
                progressText.setText("100%");
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                progressContainer.setVisibility(View.GONE);
                Toast.makeText(AppMarketActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // The overlay is shown before starting, so early progress callbacks have a visible bar.
        progressContainer.setVisibility(View.VISIBLE);
        updateManager.startDownload(false);
    }

    /**
     * Tapping a row does nothing; every action goes through the row's buttons.
     */
    public static class NoopItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
        }
    }
}
