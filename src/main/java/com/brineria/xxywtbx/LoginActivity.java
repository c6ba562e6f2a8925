/*
 * Chains three requests through one main-thread handler. transform_login returns the user id and
 * the server's book id, new_books returns the book record, and appinfo returns the ads. Each reply
 * is saved through SharedUtils before the next request goes out, and the chain ends by opening
 * MainActivity and finishing this screen. With no book id the book and ad steps are skipped. A
 * reply with null data or any other what value shows a failure toast and stays here.
 */
package com.brineria.xxywtbx;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.book.Book;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.user.UserInfo;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ToastMaker;

import org.json.JSONArray;

/**
 * 启动页：设备登录，保存用户、当前课本（含模块开关）和广告，然后打开首页。
 */
public class LoginActivity extends BaseActivity {

    /**
     * The same object as MyApplication.m_User, so ids set here are seen by every other screen.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    @Override
    protected void initData() {
        // Starts the chain during onCreate, since BaseActivity calls initData there.
        AsyncHttpPost.getInstance(loginHandler).transform_login();
    }

    /**
     * Bound to the main looper, so each reply handler can start activities and show toasts.
     */
    Handler loginHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONArray data = (JSONArray) msg.obj;
            if (msg.what == AsyncHttpPost.HTTP_FUNC_APPLOGIN && data != null) {
                // 0 用户id，1 服务器记录的当前课本id
                myuser.setID(LoginActivity.this, data.optInt(0, 0));
                // A book id already stored on the device wins; the server's id is used only when
                // the local one is 0 or below, so local 0 and server 12 gives 12.
                if (myuser.m_CurBookid <= 0) {
                    myuser.changebookid(data.optInt(1, 0));
                }
                UserInfo user = new UserInfo();
                user.setId(myuser.m_ID);
                user.setBook_id(String.valueOf(myuser.m_CurBookid));
                SharedUtils.putUser(LoginActivity.this, JSON.toJSONString(user));
                SharedUtils.putUserId(LoginActivity.this, String.valueOf(myuser.m_ID));
                // With no book even after the server reply, home opens at once without book
                // details or ads.
                if (myuser.m_CurBookid > 0) {
                    AsyncHttpPost.getInstance(loginHandler).new_books(myuser.m_CurBookid);
                } else {
                    openHome();
                }
            } else if (msg.what == AsyncHttpPost.HTTP_FUNC_BOOKS && data != null) {
                // 0 id，1 出版社，2 年级，3 学期，4 封面，5 封面地址，6 点读，7 视频，8 必背古诗，9 课文古诗
                Book book = new Book();
                book.setId(data.optString(0, ""));
                book.setPublisher(data.optString(1, ""));
                book.setGrade(data.optString(2, ""));
                book.setSemester(data.optString(3, ""));
                // The display name is the publisher string.
                book.setName(book.getPublisher());
                book.setPhoto(data.optString(4, ""));
                book.photourl = data.optString(5, "");
                book.setHas_diandu(data.optString(6, "0"));
                book.module_sp = data.optString(7, "0");
                book.module_gh = data.optString(8, "0");
                book.module_kw = data.optString(9, "0");
                SharedUtils.putBook(LoginActivity.this, JSON.toJSONString(book));
                SharedUtils.putBookId(LoginActivity.this, book.getId());
                AsyncHttpPost.getInstance(loginHandler).appinfo();
            } else if (msg.what == AsyncHttpPost.HTTP_FUNC_APPINFO && data != null) {
                // 0 广告，每条为 图片、链接、id、类型、图片地址
                JSONArray ads = data.optJSONArray(0);
                // When the reply has no ad array at index 0, an empty string is stored instead of
                // skipping the write.
                SharedUtils.putAppAds(LoginActivity.this, ads == null ? "" : ads.toString());
                openHome();
            } else {
                ToastMaker.showShortToast("登录失败，请检查网络后重试。");
            }
        }
    };

    private void openHome() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }
}
