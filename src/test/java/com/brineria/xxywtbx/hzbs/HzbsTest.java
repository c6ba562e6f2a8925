/*
 * These tests cover the stroke-order lookup screen. search() types a word, presses the search
 * control and waits for the WebView's loaded URL to change. That lets consecutive searches be told
 * apart, and the quiz screen opened afterwards is checked on the word searched last. The second
 * test shows that rejected input only toasts and loads nothing.
 */
package com.brineria.xxywtbx.hzbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HzbsTest extends AppTestBase {

    /** Typed characters load the stroke-order page the server names; the quiz button opens the quiz page. */
    @Test
    public void typedWordsLoadTheirStrokeOrderPagesAndTheQuiz() throws Exception {
        launch().findViewById(R.id.hzbscd_ll).performClick();
        HzbsMainActivity hzbs = follow(HzbsMainActivity.class);
        String user = "&userid=" + MyApplication.m_User.m_ID;

        // Both characters of a two-character word go into one percent-encoded parameter, with size
        // 200 for the stroke page.
        assertEquals("https://app.example/Chinese/showbishun?hanzi=%E5%B1%B1%E6%B0%B4&size=200" + user, search(hzbs, "山水"));
        assertEquals(View.VISIBLE, hzbs.findViewById(R.id.webView_ll).getVisibility());
        assertEquals("https://app.example/Chinese/showbishun?hanzi=%E7%AC%94&size=200" + user, search(hzbs, "笔"));

        // The quiz opens on the word searched last, with size 300.
        hzbs.findViewById(R.id.mTVSign).performClick();
        HzbsSxMainActivity quiz = follow(HzbsSxMainActivity.class);
        assertEquals("https://app.example/Chinese/hanziquiz?hanzi=%E7%AC%94&size=300" + user,
                shadowOf((WebView) quiz.findViewById(R.id.webView2)).getLastLoadedUrl());
    }

    /** Empty, Latin or mixed input only toasts: nothing is asked and the web view stays hidden. */
    @Test
    public void nonChineseInputOnlyToasts() throws Exception {
        launch().findViewById(R.id.hzbscd_ll).performClick();
        HzbsMainActivity hzbs = follow(HzbsMainActivity.class);
        WebView web = hzbs.findViewById(R.id.webView);
        // Empty, Latin-only and mixed input each count as not Chinese.
        for (String input : new String[]{"", "abc", "山a"}) {
            ShadowToast.reset();
            ((EditText) hzbs.findViewById(R.id.et_tv)).setText(input);
            hzbs.findViewById(R.id.right_ll).performClick();
            assertEquals("请输入汉字！", ShadowToast.getTextOfLatestToast());
        }
        // One real second lets any late asynchronous load appear before the WebView is checked as
        // untouched.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, hzbs.findViewById(R.id.webView_ll).getVisibility());
    }

    private static String search(HzbsMainActivity hzbs, String word) {
        WebView web = hzbs.findViewById(R.id.webView);
        // The previous URL is kept so the wait below ends only on a new load; searching the word
        // already shown would never satisfy it.
        String before = shadowOf(web).getLastLoadedUrl();
        ((EditText) hzbs.findViewById(R.id.et_tv)).setText(word);
        hzbs.findViewById(R.id.right_ll).performClick();
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && !shadowOf(web).getLastLoadedUrl().equals(before));
        return shadowOf(web).getLastLoadedUrl();
    }
}
