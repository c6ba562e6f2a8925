/*
 * Shows the poem list for the user's current book and opens a poem or the payment screen when an
 * item is tapped. onCreate only sends a request when a stored book string parses into a Book, and
 * the user's old-user flag picks which of two HTTP calls to make. Both calls reply to
 * chinesePoemsHandler, which turns either reply into a list of TbgscObj.MsgBean and installs a
 * ListViewAdapter. The adapter locks every item after the first unless the stored book status is
 * "1" or the user's check flag is set. It checks this both when drawing a row and again when the
 * row is tapped.
 */
package com.brineria.xxywtbx.tbgsc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.alipay.PayDemoActivity;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.book.Book;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ListViewForScrollView;
import com.brineria.xxywtbx.view.ToastMaker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tbgsc_unit_list)
public class TbgscUnitListActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    /**
     * Copies the MyApplication.m_User reference when the activity is constructed; onCreate and the
     * adapter read its fields directly, so it must be set before this activity is created.
     */
    private final NewUserInfo myuser;

    public TbgscUnitListActivity() {
        this.myuser = MyApplication.m_User;
    }

    @ViewInject(R.id.listview)
    ListViewForScrollView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("同步古诗词");
        // With no stored book, an empty string or a failed parse, no request is sent and the list
        // stays empty.
        String bookstr = SharedUtils.getBook(this);
        if (bookstr!=null && bookstr.length()>0) {
            Book book = JSON.parseObject(bookstr, Book.class);
            if(book!=null) {
                // Old users are queried by the stored user id and book id; others by the book id
                // held on the user object.
                if (myuser.m_olduser) {
                    AsyncHttpPost.getInstance(chinesePoemsHandler).poems(SharedUtils.getUserId(getBaseContext()),
                            SharedUtils.getBookId(getBaseContext()));
                } else {
                    AsyncHttpPost.getInstance(chinesePoemsHandler).getpoem(String.valueOf(myuser.m_CurBookid));
                }
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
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

    /**
     * Bound to the main looper so the ListView can be updated directly from the HTTP reply.
     */
    Handler chinesePoemsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                // Reply code 43 already carries a parsed TbgscObj; its message list is cast to
                // ArrayList, so it must actually be one.
                if (msg.what == 43) {
                    TbgscObj tbgscObj = (TbgscObj) msg.obj;
                    if (tbgscObj != null && tbgscObj.getMsg() != null) {
                        listview.setAdapter(new ListViewAdapter(getBaseContext(), (ArrayList<TbgscObj.MsgBean>)
                                tbgscObj.getMsg()));
                    }
                } else if(msg.what == AsyncHttpPost.HTTP_FUNC_POEM){
                    // Each element is a positional array: index 0 id, 1 title, 2 author, 3 audio,
                    // 4 lyric, 7 audio URL. Missing entries fall back to 0 or "", so a row of just
                    // [5, "Title"] yields id "5" and empty author, audio, lyric and URL.
                    JSONArray out = (JSONArray) msg.obj;
                    ArrayList<TbgscObj.MsgBean> tbgscarrayList = new ArrayList<>();
                    if (out != null) {
                        for (int i = 0; i < out.length(); i++) {
                            TbgscObj.MsgBean tbgscobj = new TbgscObj.MsgBean();
                            JSONArray jsonArray = out.optJSONArray(i);
                            int id = jsonArray.optInt(0, 0);
                            String title = jsonArray.optString(1, "");
                            String author = jsonArray.optString(2, "");
                            String audio = jsonArray.optString(3, "");
                            String lyric = jsonArray.optString(4, "");
                            String note = jsonArray.optString(5, "");
                            String translation = jsonArray.optString(6, "");
                            String audiourl = jsonArray.optString(7, "");
                            tbgscobj.setId(String.valueOf(id));
                            tbgscobj.setTitle(title);
                            tbgscobj.setAuthor(author);
                            tbgscobj.setAudio(audio);
                            tbgscobj.setLyric(lyric);
                            tbgscobj.audiourl = audiourl;
                            tbgscarrayList.add(tbgscobj);
                        }
                        // An empty array leaves any existing adapter in place rather than clearing
                        // the list.
                        if(tbgscarrayList.size()>0){
                            listview.setAdapter(new ListViewAdapter(getBaseContext(), tbgscarrayList));
                        }
                    }else{
                        ToastMaker.showShortToast("数据整理中...");
                    }
                }else {
                    ToastMaker.showShortToast("暂无内容！");
                }
            }
        }
    };

    private class ListViewAdapter extends SimpleBaseAdapter<TbgscObj.MsgBean> {

        public ListViewAdapter(Context context, ArrayList<TbgscObj.MsgBean> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            TextViewTag tag;
            // Recycles rows: a view is inflated and its TextViewTag attached only once, and later
            // reuses read the tag back.
            if (v == null) {
                v = layoutInflater.inflate(R.layout.tbgsc_unit_list_item, parent, false);
                TextView tv = v.findViewById(R.id.tv);
                TextView tv2 = v.findViewById(R.id.tv2);
                LinearLayout lock_ll = v.findViewById(R.id.lock_ll);
                LinearLayout ll = v.findViewById(R.id.ll);
                tag = new TextViewTag(tv, tv2, lock_ll, ll);
                v.setTag(tag);
            } else {
                tag = (TextViewTag) v.getTag();
            }
            final TbgscObj.MsgBean poem = datas.get(position);
            // A null title or author leaves whatever text a recycled row last showed.
            if (poem.getTitle() != null) {
                tag.textView.setText(poem.getTitle());//诗词名称
            }
            if (poem.getAuthor() != null) {
                tag.textView2.setText(poem.getAuthor());
            }
            // Only the first item is free unless the book is unlocked or the user is checked
            if (!SharedUtils.getBookStatus(TbgscUnitListActivity.this).equals("1") && position > 0
                    && !myuser.m_checkstatus) {
                tag.lock_ll.setVisibility(View.VISIBLE);
            } else {
                tag.lock_ll.setVisibility(View.GONE);
            }

            tag.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock test is repeated at tap time, so a status change after the row was
                    // drawn still decides the destination. An unlocked poem is passed to
                    // TbgscMainActivity as JSON under the "tbsc" extra.
                    if (!SharedUtils.getBookStatus(TbgscUnitListActivity.this).equals("1") && position > 0
                            && !myuser.m_checkstatus) {
                        Intent mIntent = new Intent(getApplicationContext(), PayDemoActivity.class);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(getApplicationContext(), TbgscMainActivity.class);
                        mIntent.putExtra("tbsc", JSON.toJSONString(poem));
                        startActivity(mIntent);
                    }
                }
            });
            return v;
        }
    }

    /**
     * View holder for one row: the title and author texts, the lock overlay and the clickable
     * container.
     */
    public static class TextViewTag {
        public TextView textView2;
        public TextView textView;
        public LinearLayout lock_ll, ll;

        public TextViewTag(TextView textView, TextView textView2, LinearLayout lock_ll, LinearLayout ll) {
            this.textView = textView;
            this.textView2 = textView2;
            this.lock_ll = lock_ll;
            this.ll = ll;
        }
    }
}
