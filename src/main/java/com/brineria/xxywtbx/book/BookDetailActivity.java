/*
 * Lets the user pick a textbook from a grid and records the choice. onCreate reads the stored book
 * so it can be highlighted, then requests the book list, by user id for old users and through
 * allbook_list for everyone else. booksHandler fills gridView from either kind of reply. Tapping a
 * cell rewrites the stored user, user id, book and book id, clears DataSave.rootPages and requests
 * the book's activation status. bookStatusHander stores "1" or "0" and then opens MainActivity, or
 * closes all activities and opens LoginActivity.
 */
package com.brineria.xxywtbx.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.LoginActivity;
import com.brineria.xxywtbx.MainActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.user.BookStatus;
import com.brineria.xxywtbx.user.UserInfo;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ToastMaker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_book_detail)
public class BookDetailActivity extends BaseActivity {

    private final NewUserInfo myuser = MyApplication.m_User;
    @ViewInject(R.id.listview)
    ListView listview;

    @ViewInject(R.id.title_tv)
    TextView title_tv;

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    @ViewInject(R.id.gridView)
    GridView gridView;

    ImageOptions imageOptions;
    private Book nowbook;
    private Book selectbook;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Covers are drawn at 120×180 dp and stretched to fit. The launcher icon is shown while a
        // cover loads and if it fails to load.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(180))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        title_tv.setText("请选择教材");
        String book= SharedUtils.getBook(this);
    
        // An empty stored value leaves nowbook null, so no cell is highlighted.
        if (!book.equals("")){
            nowbook = JSON.parseObject(book, Book.class);
        }

        if(myuser.m_olduser) {
            AsyncHttpPost.getInstance(booksHandler).books(SharedUtils.getUserId(BookDetailActivity.this), "");
        }else{

            AsyncHttpPost.getInstance(booksHandler).allbook_list();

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

    Handler booksHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {

                return;
            }
            // A parsed BookResult fills the grid only when the error is 0 and the list is not
            // null. Any other error code leaves the grid as it is, with no message.
            if(msg.what == AsyncHttpPost.HTTP_API_BOOKS){
                BookResult bookResult = (BookResult)msg.obj;
                if(bookResult.getError() == 0){

                    if(bookResult.getMsg()!= null){
                        gridView.setAdapter(new GridImgAdapter(getBaseContext(),bookResult.getMsg()));
                    }

                }
            }else if(msg.what == AsyncHttpPost.HTTP_FUNC_BOOK_LIST) {
                JSONArray bookRows = (JSONArray)msg.obj;
                if(bookRows != null) {
                    ArrayList<Book> allbooks = new ArrayList<>();
                    for (int i = 0; i < bookRows.length(); i++) {

                        JSONArray thisobj = bookRows.optJSONArray(i);
                        String pb = thisobj.optString(0, "");
                        int bookId = thisobj.optInt(1, 0);
                        String title = thisobj.optString(2, "");
                        String sem = thisobj.optString(3, "");
                        String photo = thisobj.optString(4, "");
                        String photoUrl = thisobj.optString(5,"");
                        String bookStatus = thisobj.optString(6, "");
                        int fromPageNum = thisobj.optInt(7, 0);
                        String summary = thisobj.optString(8, "");
                        String memoryBook = thisobj.optString(9, "");
                        Book b = new Book();
                        b.setPhoto(photo);
                        b.photourl = photoUrl;
                        b.setName(pb + " " + title + sem);
                        b.setPublisher(pb);
                        b.setGrade(title);
                        b.setSemester(sem);
                        b.setId(String.valueOf(bookId));
                        allbooks.add(b);
                    }
                    // An empty array leaves the grid unchanged.
                    if (allbooks.size() > 0) {
                        gridView.setAdapter(new GridImgAdapter(getBaseContext(), allbooks));
                    }

                }
            }else{
                ToastMaker.showShortToast("获取书本信息出错！");
                listview.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Receives the status request started by a grid tap and stores the result as book status "1"
     * or "0".
     */
    Handler bookStatusHander = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {

                return;
            }
            // For code 14, active and inactive books both go on to MainActivity and close this
            // screen. Only the stored status differs.
            if(msg.what == 14){
                BookStatus uinfo = (BookStatus)msg.obj;
                if(uinfo != null && uinfo.isActive()){
                    SharedUtils.putBookStatus(BookDetailActivity.this,"1");
                    startActivity(new Intent(BookDetailActivity.this, MainActivity.class));
                    BookDetailActivity.this.finish();
                }else{
                    SharedUtils.putBookStatus(BookDetailActivity.this,"0");
                    startActivity(new Intent(BookDetailActivity.this, MainActivity.class));
                    BookDetailActivity.this.finish();

                }
            }else if(msg.what == 103){
                JSONArray ja = (JSONArray)msg.obj;
                boolean actived = false;
                if(ja != null){
                    actived = ja.optString(2,"0").equals("1");
                }

                if (actived){
                    SharedUtils.putBookStatus(BookDetailActivity.this,"1");
                }else{
                    SharedUtils.putBookStatus(BookDetailActivity.this,"0");
                }
    
                SharedUtils.putAppAds(BookDetailActivity.this,"");
                MyApplication.getInstance().finishAllActivity();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                
            }else{
                ToastMaker.showShortToast("获取书本状态出错。");
            }

        }
    };

    /**
     * The adapter shows each book's cover and grade text and handles the tap that selects a book.
     */
    private class GridImgAdapter extends SimpleBaseAdapter<Book> {
        TextViewTag textViewTag = null;
        public GridImgAdapter(Context ctx , ArrayList<Book> dat)
        {
            super(ctx, dat);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null)
            {
                view = layoutInflater.inflate(R.layout.book_grid_item2, parent, false);
                ImageView imageView = view.findViewById(R.id.iv);
                TextView tv = view.findViewById(R.id.tv);
                TextView tv2 = view.findViewById(R.id.tv2);
                textViewTag = new TextViewTag(tv,tv2,imageView);
                view.setTag(textViewTag);
            }
            else
            {
                textViewTag = (TextViewTag) view.getTag();
            }

            final Book thisbook = this.datas.get(position);
            
            // Old users load the cover from a fixed upload path plus the photo file name. Everyone
            // else loads the photo URL with "&filename=" and the file name added, passed through
            // the app's proxy.
            if(myuser.m_olduser) {
                x.image().bind(textViewTag.imageView, "http://site.example/upload/book/" + thisbook.getPhoto(), imageOptions, null);
            }else{
                String proxyUrl = MyApplication.getProxy().getProxyUrl(thisbook.photourl+"&filename="+thisbook.getPhoto());
                x.image().bind(textViewTag.imageView, proxyUrl, imageOptions, null);
            }
            textViewTag.textView.setText(thisbook.getGrade()+" "+thisbook.getSemester());
            // Every branch sets both text colors, so a recycled cell never keeps the highlight of
            // another book.
            if(nowbook != null){
                if(nowbook.getId().equals(thisbook.getId()) ){
                    textViewTag.textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textViewTag.textView2.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    textViewTag.textView.setTextColor(getResources().getColor(R.color.black));
                    textViewTag.textView2.setTextColor(getResources().getColor(R.color.github_color));
                }
            }else{
                textViewTag.textView.setTextColor(getResources().getColor(R.color.black));
                textViewTag.textView2.setTextColor(getResources().getColor(R.color.github_color));
            }

            // Order matters here. The stored user JSON is parsed, its book id is replaced and it
            // is written back. Only then are the book and book id stored and the status requested.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectbook = thisbook;
                    String userinfo= SharedUtils.getUser(BookDetailActivity.this);
                    //转换UserInfo
                    UserInfo thisuser = JSON.parseObject(userinfo, UserInfo.class);
                    thisuser.setBook_id(selectbook.getId());
                    SharedUtils.putUser(BookDetailActivity.this,JSON.toJSONString(thisuser));
                    SharedUtils.putUserId(BookDetailActivity.this,""+thisuser.getId());

                    SharedUtils.putBook(BookDetailActivity.this,JSON.toJSONString(selectbook));
                    SharedUtils.putBookId(BookDetailActivity.this,selectbook.getId());
                    // Cleared whenever the book changes, so nothing cached there carries over to
                    // the newly chosen book.
                    DataSave.rootPages = null;
                    if(myuser.m_olduser) {
                        AsyncHttpPost.getInstance(bookStatusHander).book_status(SharedUtils.getUserId(BookDetailActivity.this), selectbook.getId());
                    }else {
                        // changebookid stores the new id under "CurBook" before the status request
                        // is sent.
                        myuser.changebookid(Integer.parseInt(thisbook.getId()));
                        AsyncHttpPost.getInstance(bookStatusHander).new_book_status(thisbook.getId());
                    }
                }
            });

            return view;
        }

    }

    /**
     * Holds one grid cell's two text views and its image view for reuse.
     */
    public static class TextViewTag{
        protected TextView textView;
        protected TextView textView2;
        protected ImageView imageView;
        public TextViewTag(TextView t,TextView t2, ImageView imagev){
            this.textView = t;
            this.textView2 = t2;
            this.imageView = imagev;
        }

    }
    public static class TextViewTag2{
        protected TextView textView;

        public TextViewTag2(TextView t){
            this.textView=t;
        }

    }
}
