/*
 * Quiz screen that loads, in a JavaScript-enabled WebView, the URL the lookup screen last left in
 * DataSave.bsurl; the back area closes it.
 */
package com.brineria.xxywtbx.hzbs;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.view.MyWebView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 汉字笔顺测验
 */
@ContentView(R.layout.activity_hzbssx_main)
public class HzbsSxMainActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.webView2)
    private MyWebView webView2;
    WebSettings mWebSettings2;
    @ViewInject(R.id.title_tv)
    TextView title_tv;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("汉字笔顺测验");
        //noinspection deprecation
        mWebSettings2 = webView2.getSettings();
        // 设置支持javascript脚本
        mWebSettings2.setJavaScriptEnabled(true);
        // The URL is read only once, at creation, so DataSave.bsurl must be set before this
        // activity starts, and later changes to it do not reload the page.
        webView2.loadUrl(DataSave.bsurl);
        // Set after the first load, so it governs later navigation: every link opened from the
        // quiz page stays inside this view.
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在这儿进行加载
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Finishing returns to the lookup screen, which keeps its word for another quiz.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
