/*
 * Lists the read-along pages of the current book in a grid and opens DianduMainActivity at the
 * tapped page, or the payment screen for locked pages. initData reuses DataSave.rootPages when it
 * is cached; otherwise it requests the page list over HTTP, choosing the request by m_olduser.
 * pagesHandler turns the reply into Pagemian.Page objects, caches them in DataSave.rootPages and
 * installs GridImgAdapter. GridImgAdapter shows each title and a lock overlay for pages past index
 * 2, and it sets DataSave.page_index and DataSave.first_pages before starting the reader, which
 * reads both.
 */
package com.brineria.xxywtbx.diandu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.alipay.PayDemoActivity;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ToastMaker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.diandu_cate_activity)
public class DuCateActivity extends BaseActivity {

    @ViewInject(R.id.gridView)
    private GridView gridView;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    private GridImgAdapter gridImgAdapter;
    private final NewUserInfo myuser=MyApplication.m_User;


    @Override
    protected void initData() {

        // A non-null but empty cache still takes this branch and shows an empty grid without
        // making a request.
        if (DataSave.rootPages != null) {
            gridImgAdapter = new GridImgAdapter(this, DataSave.rootPages);
            gridView.setAdapter(gridImgAdapter);
        } else {
            // Old users fetch by user id and stored book id; other users fetch by the current book
            // id from the in-memory user.
            if(myuser.m_olduser){
                AsyncHttpPost.getInstance(pagesHandler).get_yw_cate(SharedUtils.getUserId(this), SharedUtils.getBookId(this));
            }else {
                AsyncHttpPost.getInstance(pagesHandler).get_yw_page(String.valueOf(myuser.m_CurBookid));
            }
        }
    }

    /**
     * Runs on the main looper so the grid can be updated directly from the reply.
     */
    Handler pagesHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Code 42 carries an already parsed Pagemian; a null or empty page list leaves the
                // grid unchanged and shows no toast.
                if (msg.what == 42) {
                    Pagemian mPage = (Pagemian) msg.obj;
                    if (mPage != null && mPage.getMsg() != null && mPage.getMsg().size() > 0) {
                        DataSave.rootPages = mPage.getMsg();
                      gridImgAdapter = new GridImgAdapter(DuCateActivity.this, mPage.getMsg());
                      gridView.setAdapter(gridImgAdapter);
                    }
                } else if (msg.what == AsyncHttpPost.HTTP_FUNC_YWPAGE) {
                    ArrayList<Pagemian.Page> pages = new ArrayList<>();
                    JSONArray page_res = (JSONArray) msg.obj;
                    if (page_res != null) {
                        for (int i = 0; i < page_res.length(); i++) {
                            Pagemian.Page page = new Pagemian.Page();
                            JSONArray jsonArray = page_res.optJSONArray(i);
                            int pid = jsonArray.optInt(0, 0);
                            String title = jsonArray.optString(1, "");
                            String image = jsonArray.optString(2, "");
                            String thumb = jsonArray.optString(4, "");
                            String thumburl = jsonArray.optString(5, "");
                            String photourl = jsonArray.optString(3, "");
                            ArrayList<Pagemian.Page.DatalistBean> datalistBeans = new ArrayList<>();
                            JSONArray array = jsonArray.optJSONArray(6);
                            if (array != null) {
                                for (int j = 0; j < array.length(); j++) {
                                    // Each hotspot array holds 0 audio names, 1 audio URLs, 2
                                    // characters, 3 to 6 left, right, top and bottom bounds, 7
                                    // pinyin and 8 meanings.
                                    JSONArray hotspot = array.optJSONArray(j);
                                    //content ##隔开
                                    String hanzi_mp3 = hotspot.optString(0, "");
                                    String mp3url = hotspot.optString(1, "");
                                    String hanzi = hotspot.optString(2, "");
                                    String track_left = hotspot.optString(3, "");
                                    String track_right = hotspot.optString(4, "");
                                    String track_top = hotspot.optString(5, "");
                                    String track_bottom = hotspot.optString(6, "");
                                    String pinyin = hotspot.optString(7, "");
                                    String meaning = hotspot.optString(8, "");
                                    Pagemian.Page.DatalistBean datalistBean = new Pagemian.Page.DatalistBean();
                                    datalistBean.setHanzi(hanzi);
                                    datalistBean.setMp3(hanzi_mp3);
                                    datalistBean.mp3url = mp3url;
                                    // The bounds arrive as strings and are parsed to doubles; for
                                    // example, "0.25" becomes 0.25.
                                    datalistBean.setTrack_left(Double.parseDouble(track_left));
                                    datalistBean.setTrack_right(Double.parseDouble(track_right));
                                    datalistBean.setTrack_top(Double.parseDouble(track_top));
                                    datalistBean.setTrack_bottom(Double.parseDouble(track_bottom));
                                    // Multi-valued fields are split on "##", so "a.mp3##b.mp3"
                                    // gives [a.mp3, b.mp3], and a value with no separator gives a
                                    // one-element list.
                                    datalistBean.setHanzi_mp3(new ArrayList<String>(Arrays.asList(hanzi_mp3.split("##"))));//mp3
                                    datalistBean.mp3urllist = new ArrayList<String>(Arrays.asList(mp3url.split("##")));//mp3
                                    datalistBean.setPinyin(new ArrayList<String>(Arrays.asList(pinyin.split("##"))));//pinyin
                                    datalistBean.setMeaning(new ArrayList<String>(Arrays.asList(meaning.split("##"))));//meaning
                                    datalistBeans.add(datalistBean);
                                }
                            }
                            page.setDatalist(datalistBeans);
                            page.setPage_id(pid);
                            page.setTitle(title);
                            page.setImage(image);
                            page.setThumb(thumb);
                            page.photourl = photourl;
                            page.thumburl = thumburl;
                            pages.add(page);
                        }
                    }

                    // Caching here lets a later initData and DianduMainActivity reuse the list
                    // without another request; a null reply caches an empty list.
                    DataSave.rootPages = pages;
                    gridImgAdapter = new GridImgAdapter(DuCateActivity.this, pages);
                    gridView.setAdapter(gridImgAdapter);
                } else {
                    // Any other message code shows a no-data toast.
                    ToastMaker.showShortToast("暂无数据！");
                }
            }
        }
    };

    @Override
    protected void initView() {
        title_tv.setText("课文点读");
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(v->{
            finish();
        });
    }


    private class GridImgAdapter extends SimpleBaseAdapter<Pagemian.Page> {

        public GridImgAdapter(Context ct, ArrayList<Pagemian.Page> list) {
            super(ct, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextViewTag textViewTag;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.unit_grid_item2, parent, false);
                TextView name_tv = convertView.findViewById(R.id.tv);
                TextView name_tv2 = convertView.findViewById(R.id.tv2);
                LinearLayout lock_ll = convertView.findViewById(R.id.lock_ll);
                textViewTag = new TextViewTag(name_tv, name_tv2, lock_ll);
                convertView.setTag(textViewTag);
            } else {
                textViewTag = (TextViewTag) convertView.getTag();
            }
            // The first label is hidden on every row; only the title label is filled.
            textViewTag.textView.setVisibility(View.GONE);
            Pagemian.Page page = datas.get(position);
            textViewTag.textView2.setText(page.getTitle());
            // Positions 0 to 2 are always open. From position 3 on, the lock overlay shows unless
            // the book status is "1" or m_checkstatus is true. Rows are recycled, so both branches
            // must set the visibility.
            if (!SharedUtils.getBookStatus(DuCateActivity.this).equals("1") && position > 2 && !myuser.m_checkstatus) {
                textViewTag.linearLayout.setVisibility(View.VISIBLE);
            } else {
                textViewTag.linearLayout.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click repeats the lock check at tap time instead of relying on the
                    // overlay state.
                    if (!SharedUtils.getBookStatus(DuCateActivity.this).equals("1") && position > 2 && !myuser.m_checkstatus) {
                        Intent intent = new Intent(DuCateActivity.this, PayDemoActivity.class);
                        startActivity(intent);
                    } else {
                        // A first_pages value of 2 makes the reader stop after page index 2 for
                        // locked accounts, matching the three open grid positions.
                        DataSave.page_index = position;
                        DataSave.first_pages = 2;
                        Intent intent = new Intent(DuCateActivity.this, DianduMainActivity.class);
                        startActivity(intent);
                    }

                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * The holder is stored as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    public static class TextViewTag {
        protected TextView textView;
        protected TextView textView2;
        protected LinearLayout linearLayout;

        public TextViewTag(TextView tv, TextView tv2, LinearLayout ll) {
            this.textView = tv;
            this.textView2 = tv2;
            this.linearLayout = ll;
        }
    }

}
