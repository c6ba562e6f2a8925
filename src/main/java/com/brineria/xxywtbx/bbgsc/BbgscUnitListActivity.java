/*
 * Shows the poem list for the stored book and sends a tap to either the poem screen or the payment
 * screen. onCreate reuses the list cached in DataSave.bbmbs when there is one. Otherwise it asks
 * AsyncHttpPost for the list, using one request for old users and another for everyone else.
 * bbgscsHandler receives the reply on the main thread, turns it into MsgBean items, caches them in
 * DataSave.bbmbs and sets the adapter. Each row after the first is locked unless the book status
 * is "1" or m_checkstatus is set.
 */
package com.brineria.xxywtbx.bbgsc;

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
import com.brineria.xxywtbx.DataSave;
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

@ContentView(R.layout.activity_bbgsc_unit_list)
public class BbgscUnitListActivity extends BaseActivity {

    private final  NewUserInfo myuser = MyApplication.m_User;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;

    @ViewInject(R.id.title_tv)
    TextView title_tv;

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        title_tv.setText("必备古诗词");


        String bookinfo= SharedUtils.getBook(this);
        // If no book is stored, neither the cache nor a request is used, and the list stays empty.
        if (bookinfo != null &&bookinfo.length()>0) {
            Book nowbook = JSON.parseObject(bookinfo, Book.class);
            if (nowbook != null) {
                if(DataSave.bbmbs != null){
                    listview.setAdapter(new ListViewAdapter(getBaseContext(), (ArrayList<BbgscObj.MsgBean>)DataSave.bbmbs));
                }else{
                    // Old users get the list by user id through bibei75. Everyone else gets a
                    // fixed poem set through getpoem, and its reply arrives as a raw JSON array.
                    if(myuser.m_olduser) {
                        AsyncHttpPost.getInstance(bbgscsHandler).bibei75(SharedUtils.getUserId(getBaseContext()));
                    }else{
                        AsyncHttpPost.getInstance(bbgscsHandler).getpoem("432");

                    }
                }
            }
        }

    }


    @Override
    protected void initImmersionBar() {

        ImmersionBar.with(this).titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();

    }

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }



    /**
     * The handler is bound to the main looper, so it can set the list adapter directly.
     */
    Handler bbgscsHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }

            // Each row is a positional array: 0 id, 1 title, 2 author, 3 audio, 4 lyric, 5 note, 6
            // translation, 7 audio URL. A missing entry becomes 0 or an empty string.
            if(msg.what == AsyncHttpPost.HTTP_FUNC_POEM){

                JSONArray bbgscs = (JSONArray)msg.obj;
                if(bbgscs != null){
                    ArrayList<BbgscObj.MsgBean> mbss = new ArrayList<>();
                    for(int i=0; i< bbgscs.length(); i++){
                        BbgscObj.MsgBean mbs = new BbgscObj.MsgBean();
                        JSONArray thisobj = bbgscs.optJSONArray(i);
                        int id = thisobj.optInt(0,0);
                        String idstr = "" + id;
                        String title = thisobj.optString(1,"");
                        String author = thisobj.optString(2,"");
                        String audio = thisobj.optString(3, "");
                        String lyric = thisobj.optString(4,"");
                        String note = thisobj.optString(5,"");
                        String translation= thisobj.optString(6,"");
                        String audiourl = thisobj.optString(7,"");
                        mbs.setId(idstr);
                        mbs.setTitle(title);
                        mbs.setAuthor(author);
                        mbs.setAudio(audio);
                        mbs.setLyric(lyric);
                        mbs.setNote(note);
                        mbs.setTranslation(translation);
                        mbs.audiourl = audiourl;
                        mbss.add(mbs);
                    }

                    // An empty array leaves both the list and the cache unchanged. Only a null
                    // array shows the toast.
                    if(mbss.size() > 0){

                        DataSave.bbmbs = mbss;
                        listview.setAdapter(new ListViewAdapter(getBaseContext(), mbss));
                    }
                }else{
                    ToastMaker.showShortToast("数据整理中...");
                }
            }else if(msg.what == 44){

                BbgscObj bbgscs = (BbgscObj)msg.obj;
                if(bbgscs != null && bbgscs.getMsg() != null){
                    DataSave.bbmbs = bbgscs.getMsg();
                    listview.setAdapter(new ListViewAdapter(getBaseContext(), (ArrayList<BbgscObj.MsgBean>)bbgscs.getMsg()));
                }

            }else{
                ToastMaker.showShortToast("暂无内容！");
            }

        }
    };


    /**
     * The adapter fills rows from the poem list and decides for each row whether it is locked.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<BbgscObj.MsgBean>
    {

        TextViewTag textViewTag = null;

        public ListViewAdapter(Context ctx, ArrayList<BbgscObj.MsgBean> dat)
        {
            super(ctx, dat);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {

            // A new row view is inflated only when there is none to reuse. Its child views are
            // then looked up once and kept in a TextViewTag, and recycled views get that tag back.
            if (view == null)
            {
                view = layoutInflater.inflate(R.layout.bbgsc_unit_list_item, parent, false);

                TextView tv = view.findViewById(R.id.tv);
                TextView tv2 = view.findViewById(R.id.tv2);
                LinearLayout lock_ll = view.findViewById(R.id.lock_ll);
                LinearLayout ll = view.findViewById(R.id.ll);

                textViewTag = new TextViewTag(tv,tv2,lock_ll,ll);
                view.setTag(textViewTag);
            }
            else
            {
                textViewTag = (TextViewTag) view.getTag();
            }


            final BbgscObj.MsgBean poem = this.datas.get(position);
            if(poem.getTitle() != null ){
                textViewTag.textView.setText(poem.getTitle());
            }
            if(poem.getAuthor() != null ){
                textViewTag.textView2.setText(poem.getAuthor());
            }
            //课本未激活时只开放第一项
            boolean lock = (!(SharedUtils.getBookStatus(BbgscUnitListActivity.this).equals("1"))&&(position > 0))&&!myuser.m_checkstatus;
            if(lock){
                textViewTag.lock_ll.setVisibility(View.VISIBLE);
            }else{
                textViewTag.lock_ll.setVisibility(View.GONE);
            }
            textViewTag.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The lock is worked out again at click time instead of reusing the value from
                    // when the row was drawn. So a status stored since then decides where the tap
                    // goes.
                    boolean accesspaypage = (!(SharedUtils.getBookStatus(BbgscUnitListActivity.this).equals("1"))&&(position > 0))&&!myuser.m_checkstatus;
                    if(!accesspaypage){

                        Intent intent = new Intent(getApplicationContext(), BbgscMainActivity.class);
                        // The whole poem goes to the next screen as a JSON string under "bbsc".
                        intent.putExtra("bbsc",JSON.toJSONString(poem));
                        startActivity(intent);
                    }else{

                        Intent intent = new Intent(getApplicationContext(), PayDemoActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

    }


    /**
     * Holds the title, author, lock and clickable views of one row so that a recycled row is not
     * searched again.
     */
    public static class TextViewTag{
        public TextView textView;
        public TextView textView2;
        public LinearLayout lock_ll;
        public LinearLayout ll;
        public TextViewTag(TextView tv,TextView tv2,LinearLayout lock_ll, LinearLayout ll){
            this.textView = tv;
            this.textView2 = tv2;
            this.lock_ll = lock_ll;
            this.ll = ll;
        }

    }
}
