/*
 * Stroke-order lookup screen: the user enters Chinese characters, which are checked and then shown
 * as an animation in a WebView. Old users get a signed URL loaded directly. Other users send a
 * request through AsyncHttpPost, and the reply comes back on bishunHandler. The quiz button reuses
 * the last accepted word. It puts the quiz URL in the static DataSave.bsurl and then starts
 * HzbsSxMainActivity, which reads it. The word field links the two buttons: the quiz button does
 * nothing until a lookup has accepted input.
 */
package com.brineria.xxywtbx.hzbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.util.MD5Utils;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.MyWebView;
import com.brineria.xxywtbx.view.ToastMaker;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 汉字笔顺
 */
@ContentView(R.layout.activity_hzbs_main)
public class HzbsMainActivity extends BaseActivity {
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.et_tv)
    private EditText et_tv;
    @ViewInject(R.id.mTVSign)
    private Button mTVSign;
    @ViewInject(R.id.webView)
    private MyWebView webView;
    WebSettings mWebSettings;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.bs_tv)
    private TextView bs_tv;
    @ViewInject(R.id.webView_ll)
    private LinearLayout webView_ll;


    /**
     * Assigned only after validation passes, so it is null or all Chinese; the quiz button and the
     * handler's fallback URLs read it.
     */
    private String word; //输入的需要查询笔顺的字
    private final NewUserInfo myuser = MyApplication.m_User;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();

    }

    ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Images scale to fill their view, and the launcher icon is shown if a load fails.
        this.imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        title_tv.setText("汉字笔顺查询");
        //noinspection deprecation
        mWebSettings = webView.getSettings();
        // 设置支持javascript脚本
        mWebSettings.setJavaScriptEnabled(true);
        // Returning true after loading the URL here keeps every link inside this WebView instead
        // of handing it to an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在这儿进行加载
                view.loadUrl(url);
                return true;
            }
        });
        //noinspection deprecation
        bs_tv.setText(DataSave.fromHtml("写字笔顺口诀<br>\n" +
                "<br>\n" +
                "从上到下为主，从左到右为辅。<br>\n" +
                "上下左右俱全，根据层次分组；<br>\n" +
                "横竖交叉先横，撇捺交叉先撇；<br>\n" +
                "中间突出先中①，右上有点后补②；<br>\n" +
                "上包下时先外③，下包上时先内④；<br>\n" +
                "三框首横末折⑤，大囗最后封底⑥；\n" +
                "分歧遵照《规范》⑦，做到流畅美观。<br><br>\n" +
                "\n" +
                "注：\n" +
                "① 中间突出的字，如“山”、“小”、“办”、“水”、“承”等。<br>\n" +
                "② 上有点的字，如“犬”、“尤”、“戈”、“龙”、“成”等。<br>\n" +
                "③ 上包下的字，如“冈”、“同”、“网”、“周”、等。<br>\n" +
                "④ 下包上的字，如“凶”、“画”、“函”、“幽”等。<br>\n" +
                "⑤ “三框”也叫“匠字框”，如“区”、“匹”、“巨”、“医”等。\n" +
                "⑥ “大囗”即大口框，如“四”、“回”、“园”、“国”等。<br>\n" +
                "<br>\n" +
                "笔顺规则<br><br>\n" +
                "\n" +
                "一、基本规则<br>\n" +
                "1、先撇后捺 ： 人 八 入<br>\n" +
                "2、先横后竖 ： 十 王 干<br>\n" +
                "3、从上到下： 三 竟 音<br>\n" +
                "4、从左到右： 理 利 礼 明 湖<br>\n" +
                "5、先外后里： 问 同 司<br>\n" +
                "6、先外后里再封口： 国 圆 园 圈<br>\n" +
                "7、先中间后两边： 小 水<br>\n" +
                "\n" +
                "二、补充规则<br>\n" +
                "1、点在上部或左上，先写点： 衣 立 为<br>\n" +
                "2、点在右上或在字里，后写点： 发 瓦 我<br>\n" +
                "3、上右和上左包围结构的字，先外后里：厅 座 屋<br>\n" +
                "4、左下包围结构的字，先里后外：远 建 廷 延<br>\n" +
                "5、左下右包围结构的字，先里后外： 凶 画<br>\n" +
                "6、左上右包围结构的字，先外后里： 同 用 风<br>\n" +
                "7、上左下包围结构的字，先上后里在左下 医 巨 匠 区\n"));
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
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = et_tv.getText().toString();
                if (input.length() > 0) {
                    // matches needs the whole input inside the CJK range, so "你好" passes but "你a"
                    // or "你 好" is rejected; empty input is caught by the outer check with the same
                    // toast.
                    Pattern p = Pattern.compile("[\u4E00-\u9FA5]+");
                    Matcher m = p.matcher(input);
                    if (!m.matches()) {
                        ToastMaker.showShortToast("请输入汉字！");
                    } else {
                        word = input;
                        // Old users build the stroke-order URL locally; everyone else asks the
                        // server for it.
                        if (myuser.m_olduser) {
                            webView_ll.setVisibility(View.VISIBLE);
                            //知识库获取汉字笔顺，参数为 user_id、token、hanzi
                            //token值为MD5(令牌前缀＆user_id＆hanzi)
                            webView.loadUrl("https://api.example/get_yw/hz_bishun?user_id=" + SharedUtils.getUserId(HzbsMainActivity.this) + "&token=" + MD5Utils.encode("TOKEN_SALT-" + SharedUtils.getUserId(HzbsMainActivity.this) + word) + "&hanzi=" + word);
                            // The keyboard is hidden so it does not cover the WebView that just
                            // became visible.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et_tv.getWindowToken(), 0);
                        } else {
                            // The reply arrives on bishunHandler with what set to
                            // HTTP_FUNC_GETBISHUN.
                            AsyncHttpPost.getInstance(bishunHandler).showbishun("200", word);
                        }
                    }
                } else {
                    ToastMaker.showShortToast("请输入汉字！");
                }
            }
        });
        //汉字笔顺测验
        mTVSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a prior accepted lookup, the click is ignored.
                if (word != null && word.length() > 0) {
                    if (myuser.m_olduser) {
                        // Same token as the lookup, plus size=300. bsurl must be set before
                        // startActivity, because the quiz screen reads it once when it is created.
                        DataSave.bsurl = "https://api.example/get_yw/hz_quiz?user_id=" + SharedUtils.getUserId(HzbsMainActivity.this) + "&token=" + MD5Utils.encode("TOKEN_SALT-" + SharedUtils.getUserId(HzbsMainActivity.this) + word) + "&hanzi=" + word + "&size=300";
                        Intent intent = new Intent(HzbsMainActivity.this, HzbsSxMainActivity.class);
                        startActivity(intent);
                    } else {
                        // The reply arrives on bishunHandler with what set to HTTP_FUNC_HANZIQUIZ,
                        // which then opens the quiz screen.
                        AsyncHttpPost.getInstance(bishunHandler).hanziquiz("300", word);
                    }
                }
            }
        });
    }

    /**
     * Bound to the main looper, so replies from AsyncHttpPost can touch views safely; msg.obj is
     * expected to be a JSONArray.
     */
    Handler bishunHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == AsyncHttpPost.HTTP_FUNC_GETBISHUN) {
                JSONArray array = (JSONArray) msg.obj;
                // optString falls back to a not-found page for the word when the array is empty or
                // its first item is null. For word 山, that is notfound?hanzi=山.
                String url = array.optString(0, "https://app.example/Chinese/notfound?hanzi=" + word);
                webView_ll.setVisibility(View.VISIBLE);
                // The user id is appended with "&", so the URL must already carry a query string,
                // as the fallback does.
                webView.loadUrl(url + "&userid=" + myuser.m_ID);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_tv.getWindowToken(), 0);
            } else if (msg.what == AsyncHttpPost.HTTP_FUNC_HANZIQUIZ) {
                JSONArray array = (JSONArray) msg.obj;
                // Same fallback rule as the lookup branch. The finished URL is stored for
                // HzbsSxMainActivity before it starts.
                DataSave.bsurl = array.optString(0, "https://app.example/Chinese/notfound?hanzi=" + word) + "&userid=" + myuser.m_ID;
                Intent intent = new Intent(HzbsMainActivity.this, HzbsSxMainActivity.class);
                startActivity(intent);
            }
        }
    };
}
