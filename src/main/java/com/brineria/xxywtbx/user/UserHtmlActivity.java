/*
 * Base screen for fixed pages. Each subclass passes a title and a page file name to the
 * constructor. onCreate shows the title and asks AsyncHttpPost to fetch that file with htmlHandler
 * as the target, and the handler renders the reply in the WebView on the main thread. Subclasses
 * need a no-argument constructor, as the three shown have, because Android creates activities that
 * way.
 */
package com.brineria.xxywtbx.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.http.AsyncHttpPost;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心里显示服务器网页的页面（联系我们、用户服务协议、用户隐私政策）：标题和网页文件名由子类给出
 */
@ContentView(R.layout.activity_user_html)
public abstract class UserHtmlActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.webView)
    WebView webView;

    private final String title;
    private final String filename;

    protected UserHtmlActivity(String title, String filename) {
        this.title = title;
        this.filename = filename;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText(title);
        // The reply arrives later through htmlHandler, so the WebView stays empty until that
        // message comes in.
        AsyncHttpPost.getInstance(htmlHandler).gethtml(filename);
    }

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    Handler htmlHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes and a null obj are ignored, so a fetch that returns nothing
            // leaves the page blank.
            if (msg.what == AsyncHttpPost.HTTP_FUNC_GETHTML && msg.obj != null) {
                // 0 网页内容
                String html = ((JSONArray) msg.obj).optString(0, "");
                // With a null base URL, relative links and images in the page have no address to
                // resolve against.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        }
    };
}
