/*
 * Shows the textbook units of the current book as a list and opens a unit's lessons when a row is
 * tapped. onCreate picks one of two requests by the user's m_olduser flag. The old path gets units
 * with their lessons already nested. The new path gets bare unit rows and fetches lessons for a
 * unit only when it is tapped. Every reply arrives in ywvideoHandler on the main thread, which
 * either fills the list adapter or launches YwSubListActivity. Rows after the first are locked
 * behind a payment screen unless the book status or the user's check flag unlocks them.
 */
package com.brineria.xxywtbx.yuwen;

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
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_spk_unit_list)
public class YuwenUnitListActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    /**
     * Shared user object: m_olduser selects the request path, and m_CurBookid is the book id sent
     * with new-path requests.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    /**
     * Written by a row tap just before lessonlist is requested, then read when that reply arrives,
     * so the opened lesson list carries the tapped unit's title.
     */
    private String unit_name;
    /**
     * Written together with unit_name on tap and copied into every lesson built from the
     * lessonlist reply.
     */
    private String unit_id;
    /**
     * Bound to the main looper, so each AsyncHttpPost reply can touch the list view directly;
     * msg.what decides how msg.obj is cast.
     */
    Handler ywvideoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // This code carries a parsed YwVideo whose units already hold their lessons; a
                // null object or a null unit list leaves the list empty.
                if (msg.what == 39) {
                    YwVideo yw_video = (YwVideo) msg.obj;
                    if (yw_video != null) {
                        if (yw_video.getMsg() != null) {
                            listview.setAdapter(new ListViewAdapter(getBaseContext(), (ArrayList<YwVideo.MsgBean>) yw_video.getMsg()));
                        }
                    }
                } else if (msg.what == AsyncHttpPost.HTTP_FUNC_GHUNIT) {
                    // Each element is itself an array of columns read by position, and only column
                    // 0 (id) and column 1 (name) reach the item, defaulting to 0 and "". For
                    // example, [7, "Unit 1", ...] becomes an item with unit id "7" and name "Unit
                    // 1".
                    JSONArray unitlist = (JSONArray) msg.obj;
                    if (unitlist != null) {
                        ArrayList<YwVideo.MsgBean> list = new ArrayList<>();
                        for (int i = 0; i < unitlist.length(); i++) {
                            YwVideo.MsgBean item = new YwVideo.MsgBean();
                            JSONArray unitarea = unitlist.optJSONArray(i);
                            int u_id = unitarea.optInt(0, 0);
                            String u_name = unitarea.optString(1, "");
                            String u_alias = unitarea.optString(2, "");
                            String u_summary = unitarea.optString(3, "");
                            int teacher = unitarea.optInt(4, 0);
                            String teachername = unitarea.optString(5, "");
                            String course_ids = unitarea.optString(6, "");
                            item.setUnit_id(String.valueOf(u_id));
                            item.setName(u_name);
                            list.add(item);
                        }
                        // An empty reply leaves whatever adapter was already set.
                        if (list.size() > 0) {
                            listview.setAdapter(new ListViewAdapter(getBaseContext(), list));
                        }
                    }
                } else if (msg.what == AsyncHttpPost.HTTP_FUNC_LESSONLIST) {
                    // Lesson rows are also read by position: column 1 fills both the audio and
                    // video fields, column 2 the media URL, and column 7 the lesson type.
                    JSONArray lessonRows = (JSONArray) msg.obj;
                    if (lessonRows != null) {
                        List<YwVideo.MsgBean.DatalistBean> lists = new ArrayList<>();
                        for (int i = 0; i < lessonRows.length(); i++) {
                            JSONArray lessonRow = lessonRows.optJSONArray(i);
                            int id = lessonRow.optInt(0, 0);
                            String audio = lessonRow.optString(1, "");
                            String mediaurl = lessonRow.optString(2, "");
                            String name = lessonRow.optString(3, "");
                            String summary = lessonRow.optString(4, "");
                            String teacher = lessonRow.optString(5, "");
                            int sortorder = lessonRow.optInt(6, 0);
                            int lessontype = lessonRow.optInt(7, 0);
                            YwVideo.MsgBean.DatalistBean lb = new YwVideo.MsgBean.DatalistBean();
                            lb.setId(String.valueOf(id));
                            // Unit and book ids come from the tapped unit and the current user,
                            // not from the row.
                            lb.setUnit_id(unit_id);
                            lb.setBook_id(String.valueOf(myuser.m_CurBookid));
                            lb.setAudio(audio);
                            lb.setVideo(audio);
                            lb.setName(name);
                            lb.setSummary(summary);
                            lb.setTeacher(teacher);
                            // Sort order is the row's index in the reply, so the lessons keep the
                            // order in which they arrived.
                            lb.setSort_order(String.valueOf(i));
                            lb.mediaurl = mediaurl;
                            lb.lessontype = lessontype;
                            lists.add(lb);
                        }
                        // The lessons go to YwSubListActivity as one JSON string extra, along with
                        // the unit title saved at tap time.
                        if (lists.size() > 0) {
                            Intent intent = new Intent(getApplicationContext(), YwSubListActivity.class);
                            intent.putExtra("unit_name", unit_name);
                            intent.putExtra("videos", JSON.toJSONString(lists));
                            startActivity(intent);
                        }
                    }
                } else {
                    // Any other message code is treated as no content: a toast is shown and the
                    // screen closes.
                    ToastMaker.showShortToast("暂无内容！");
                    finish();
                }
            }
        }
    };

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("同步讲堂");
        String book = SharedUtils.getBook(this);
        // Without a saved book that parses, onCreate returns before sending any request, so the
        // list stays empty.
        if (book == null || book.length() <= 0) return;
        Book bk = JSON.parseObject(book, Book.class);
        if (bk == null)
            return;
        // Old users request by the saved book id; other users request by the book id held on the
        // user object.
        if (myuser.m_olduser) {
            AsyncHttpPost.getInstance(ywvideoHandler).yw_videos(SharedUtils.getBookId(getBaseContext()));
        } else {
            AsyncHttpPost.getInstance(ywvideoHandler).gh_units(String.valueOf(myuser.m_CurBookid));
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    /**
     * Adapter over units that reports each row's position as its item id.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<YwVideo.MsgBean> {
        public ListViewAdapter(Context ctx, ArrayList<YwVideo.MsgBean> messages) {
            super(ctx, messages);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewTag tag;
            // View recycling: a new row is inflated once and its four child views are cached in a
            // TextViewTag; reused rows read them back from the tag.
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.lesson_list_item, parent, false);
                tag = new TextViewTag(convertView.findViewById(R.id.tv), convertView.findViewById(R.id.tv2),
                        convertView.findViewById(R.id.lock_ll), convertView.findViewById(R.id.ll));
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }
            final YwVideo.MsgBean unit = datas.get(position);
            // The first text view is hidden for unit rows, so only the name in tv2 is shown.
            tag.textView.setVisibility(View.GONE);
            tag.textView2.setText(unit.getName());
            // A row is locked when the book status is not "1", the row is not the first, and the
            // user's check flag is false. Example: with status "0" and the flag false, row 0 stays
            // open and row 1 shows the lock.
            if (!SharedUtils.getBookStatus(YuwenUnitListActivity.this).equals("1") && !(position <= 0) && !myuser.m_checkstatus) {
                tag.lock_ll.setVisibility(View.VISIBLE);
            } else {
                tag.lock_ll.setVisibility(View.GONE);
            }
            tag.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same rule is checked again at tap time, so a locked row opens
                    // PayDemoActivity instead of its lessons.
                    if (!SharedUtils.getBookStatus(YuwenUnitListActivity.this).equals("1") && !(position <= 0) && !myuser.m_checkstatus) {
                        Intent intent = new Intent(getApplicationContext(), PayDemoActivity.class);
                        startActivity(intent);
                    } else {
                        // Old-path units already hold their lessons and are passed straight
                        // through; new-path units need a lessonlist request, and the handler opens
                        // the screen when the reply arrives.
                        if (myuser.m_olduser) {
                            Intent intent = new Intent(getApplicationContext(), YwSubListActivity.class);
                            intent.putExtra("unit_name", unit.getName());
                            intent.putExtra("videos", JSON.toJSONString(unit.getDatalist()));
                            startActivity(intent);
                        } else {
                            // These must be set before the request, because the handler reads them
                            // when the reply comes back.
                            unit_name = unit.getName();
                            unit_id = unit.getUnit_id();
                            AsyncHttpPost.getInstance(ywvideoHandler).lessonlist(String.valueOf(myuser.m_CurBookid), unit.getUnit_id());
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views in the row's tag so findViewById runs only when the row is first
     * inflated.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public LinearLayout lock_ll;
        public LinearLayout ll;

        public TextViewTag(TextView textView, TextView textView2, LinearLayout lock_ll, LinearLayout ll) {
            this.textView = textView;
            this.textView2 = textView2;
            this.lock_ll = lock_ll;
            this.ll = ll;
        }
    }
}
