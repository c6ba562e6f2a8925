/*
 * The app's home screen. It reads the saved book choice from SharedUtils, shows its grade and
 * semester in the title, and builds an auto-advancing image carousel from cached ads. Ads are
 * filtered one way for old users and another way for new users. It shows or hides the module
 * tiles, either from the book's module flags or from an app-list reply handled by appsHandler, and
 * sends each tile tap to its screen. The carousel index lives in now_ad_num and is shared by the
 * delayed restore in onCreate and the repeating task. If no book is saved, onCreate does no set-up
 * beyond building the image options.
 */
package com.brineria.xxywtbx;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.bbgsc.BbgscUnitListActivity;
import com.brineria.xxywtbx.book.Book;
import com.brineria.xxywtbx.book.BookDetailActivity;
import com.brineria.xxywtbx.bzzz.BzzsMainActivity;
import com.brineria.xxywtbx.diandu.DuCateActivity;
import com.brineria.xxywtbx.fragment.ZoomOutPageTransformer;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.hzbs.HzbsMainActivity;
import com.brineria.xxywtbx.tbgsc.TbgscUnitListActivity;
import com.brineria.xxywtbx.user.Ads;
import com.brineria.xxywtbx.user.AppTuijian;
import com.brineria.xxywtbx.user.UserCenterActivity;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ToastMaker;
import com.brineria.xxywtbx.yuwen.YuwenUnitListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {


    /**
     * Time of the last back press that showed the exit toast, in milliseconds. It starts at 0, so
     * the first press always shows the toast.
     */
    private long firstTime = 0;
    private ImageOptions imageOptions;
    /**
     * Index of the carousel page currently shown. Both the 500 ms restore in onCreate and the
     * repeating task write it.
     */
    private int now_ad_num = 0;
    /**
     * Created with no looper argument during construction on the main thread, so task runs on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Read once when the activity is constructed. Its m_olduser flag picks between the two ad
     * formats and between app-list hiding and book-flag hiding.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    @ViewInject(R.id.title_ll)
    private LinearLayout title_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.kbdd_ll)
    private LinearLayout kbdd_ll;
    @ViewInject(R.id.tbjt_ll)
    private LinearLayout tbjt_ll;
    @ViewInject(R.id.tbgsc_ll)
    private LinearLayout tbgsc_ll;
    @ViewInject(R.id.bbgsc_ll)
    private LinearLayout bbgsc_ll;
    @ViewInject(R.id.hzbscd_ll)
    private LinearLayout hzbscd_ll;
    @ViewInject(R.id.bzzz_ll)
    private LinearLayout bzzz_ll;
    @ViewInject(R.id.gernzx_ll)
    private LinearLayout gernzx_ll;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    private List<Ads> adsList;
    /**
     * One inflated page view per ad, kept in the same order as adsList, so index i of one list
     * always matches index i of the other.
     */
    private final List<View> viewList = new ArrayList<>();

    /**
     * Shows pre-inflated views instead of creating new ones. A page removed in destroyItem is the
     * same object that instantiateItem adds back later.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private final List<View> viewList;
        private final List<Ads> datas;

        public MyPagerAdapter(List<View> viewList,List<Ads> data) {
            this.viewList = viewList;
            this.datas = data;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matching by identity works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view is reused from viewList. The image and label are bound again each time the
            // pager creates this page.
            View view = viewList.get(position);
            ImageView imageView = view.findViewById(R.id.image_view);
            String path;
            if (myuser.m_olduser) {
                // Old users load the photo by file name from a fixed base URL. New users go
                // through the application proxy, using the ad's photourl with the file name
                // appended as a query parameter.
                path = "http://images.example/upload/ad/" + datas.get(position).getPhoto();
                x.image().bind(imageView, path, imageOptions, new CustomBitmapLoadCallBack2(imageView));
            } else {
                path = MyApplication.getProxy()
                        .getProxyUrl(datas.get(position).photourl + "&filename=" + datas.get(position).getPhoto());
                x.image().bind(imageView, path, imageOptions, new CustomBitmapLoadCallBack2(imageView));
            }
            TextView textView = view.findViewById(R.id.text_view);
            // One-based counter, e.g. position 0 of 3 ads shows "1/3".
            textView.setText(String.valueOf(position + 1) + "/" + datas.size());
            container.addView(view);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured as final, so each page opens its own ad's link in any
                    // app that handles ACTION_VIEW for that URI.
                    Uri uri = Uri.parse(datas.get(position).getLink());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view without discarding it, so it can be added to the container again
            // later.
            container.removeView(viewList.get(position));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the loading and the failure placeholders use the launcher icon. FIT_XY stretches
        // each ad to fill the page.
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setLoadingDrawableId(R.mipmap.ic_launcher).setFailureDrawableId(R.mipmap.ic_launcher).build();

        String myBook = SharedUtils.getBook(MainActivity.this);
        // An empty stored book skips the whole set-up, so the title, the carousel and the tile
        // visibility keep their layout defaults.
        if (!(myBook.equals(""))) {

            Book book = JSON.parseObject(myBook, Book.class);

            title_tv.setText(book.getGrade() + " " + book.getSemester() + ">");

            boolean isshow = false;
            String myAds = SharedUtils.getAppAds(this);
            String status = SharedUtils.getBookStatus(this);

            // The carousel is only built when the cached ads string is longer than 10 characters
            // and the stored book status is "1".
            if (myAds.length() > 10 && "1".equals(status)) {
                adsList = new ArrayList<>();
                if (myuser.m_olduser) {
                    List<Ads> allads = JSON.parseArray(myAds, Ads.class);
                    if (allads != null && allads.size() > 0) {
                        for (int i = 0; i < allads.size(); i++) {
                            // Old-user ads arrive as a JSON list of Ads objects. Only entries
                            // whose info is exactly "b" are kept, and a null info is skipped.
                            if (allads.get(i).getInfo() !=null && allads.get(i).getInfo().equals("b")) {
                                adsList.add(allads.get(i));
                            }
                        }
                    }
                } else {
                    JSONArray tmpads = null;
                    try {
                        // A parse failure leaves tmpads null, so no ads are added and the carousel
                        // stays hidden.
                        tmpads = new JSONArray(myAds);
                    } catch (JSONException e) {
                    }
                    if (tmpads != null) {
                        for (int i = 0; i < tmpads.length(); i++) {
                            // New-user ads are positional arrays: photo, link, id, type, photo
                            // URL. The defaults are id 1 and type -1, so an entry without those
                            // fields is never kept.
                            JSONArray tmpad = tmpads.optJSONArray(i);
                            String photo = tmpad.optString(0, "");
                            String url = tmpad.optString(1, "");
                            int ads_id = tmpad.optInt(2, 1);
                            int ads_type = tmpad.optInt(3, -1);
                            String ads_url = tmpad.optString(4, "");
                            // Keeps ids from 100 through 199 with type 0. For example, id 150 with
                            // type 0 is kept, and id 200 or type 1 is dropped. Kept entries are
                            // marked "b" like old-user ads.
                            if (ads_id >= 100 && ads_id < 200 && ads_type == 0) {
                                Ads tmp = new Ads();
                                tmp.setPhoto(photo);
                                tmp.setLink(url);
                                tmp.setInfo("b");
                                tmp.photourl = ads_url;
                                adsList.add(tmp);
                            }
                        }
                    }
                }
                if (adsList.size() > 0) {
                    isshow = true;
                    // The page views must exist before the adapter is built, because getCount
                    // comes from viewList.
                    createPageItems(adsList);
                    MyPagerAdapter myPagerAdapter = new MyPagerAdapter(viewList, adsList);
                    viewPager.setAdapter(myPagerAdapter);
                    // The pager stays invisible until the restore below has picked the starting
                    // page, so the first page does not flash before the jump.
                    viewPager.setVisibility(View.INVISIBLE);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setVisibility(View.VISIBLE);
                            now_ad_num = SharedUtils.getHomeAd(MainActivity.this);
                            // Each launch starts one ad further than the last and persists the new
                            // index. With 3 ads, a stored 0 gives 1 and a stored 1 gives 2, while
                            // a stored 2 (3 - 2 = 1, not > 1) wraps to 0.
                            if (adsList.size() - now_ad_num > 1) {
                                int pos = now_ad_num + 1;
                                now_ad_num = pos;
                                SharedUtils.putHomeAd(MainActivity.this, pos);
                                viewPager.setCurrentItem(pos, false);
                            } else {
                                now_ad_num = 0;
                                SharedUtils.putHomeAd(MainActivity.this, 0);
                                viewPager.setCurrentItem(0, false);
                            }
                        }
                    }, 500);
                    viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                    // Starts the repeating carousel. It runs once the message queue reaches it,
                    // before the 500 ms restore.
                    handler.post(task);
                }
            }

            // The pager is hidden when the check-status flag is set or when no ad passed the
            // filter.
            if (myuser.m_checkstatus || !isshow){
                viewPager.setVisibility(View.GONE);
            }

            //获取推荐APP列表
            if (myuser.m_olduser) {
                // Old users ask for the app list only when the book status is not "1". The reply
                // arrives in appsHandler, which hides matching tiles.
                if (!SharedUtils.getBookStatus(MainActivity.this).equals("1")) {
                    AsyncHttpPost.getInstance(appsHandler).app();
                }
            } else {
                //根据书本信息刷新模块显示
                if (Integer.parseInt(book.getHas_diandu()) <= 0) {
                    kbdd_ll.setVisibility(View.GONE);
                } else {
                    kbdd_ll.setVisibility(View.VISIBLE);
                }
                if (Integer.parseInt(book.module_sp) <= 0) {
                    tbjt_ll.setVisibility(View.GONE);
                } else {
                    tbjt_ll.setVisibility(View.VISIBLE);
                }
                if (Integer.parseInt(book.module_gh) <= 0) {
                    bbgsc_ll.setVisibility(View.GONE);
                } else {
                    bbgsc_ll.setVisibility(View.VISIBLE);
                }
                if (Integer.parseInt(book.module_kw) <= 0) {
                    tbgsc_ll.setVisibility(View.GONE);
                } else {
                    tbgsc_ll.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Appends views and never clears, so it relies on being called once per activity to keep
     * viewList aligned with adsList.
     */
    public void createPageItems(List<Ads> ads) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < ads.size(); i++) {
            // Inflated with no parent; the adapter attaches each view when its page is created.
            View view = inflater.inflate(R.layout.viewpage_item, null);
            viewList.add(view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting task so it no longer runs after the activity is gone.
        handler.removeCallbacks(task);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void setListener() {
        // Each tile starts its own screen using the application context.
        kbdd_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DuCateActivity.class);
                startActivity(intent);
            }
        });
        tbjt_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), YuwenUnitListActivity.class);
                startActivity(intent);
            }
        });
        bbgsc_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BbgscUnitListActivity.class);
                startActivity(intent);
            }
        });
        tbgsc_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), TbgscUnitListActivity.class);
                startActivity(intent);
            }
        });
        hzbscd_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HzbsMainActivity.class);
                startActivity(intent);
            }
        });
        bzzz_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BzzsMainActivity.class);
                startActivity(intent);
            }
        });
        title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BookDetailActivity.class);
                startActivity(intent);
            }
        });
        gernzx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UserCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Bound to the main looper so it can change tile visibility directly when the request posts
     * its result.
     */
    Handler appsHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Only the app-status message is handled. Its obj must be an AppTuijian, and a null
            // item is ignored.
            if (msg != null && msg.what == AsyncHttpPost.HTTP_API_APPSTATUS) {
                AppTuijian item = (AppTuijian) msg.obj;
                if (item != null) {
                    // Each tile is hidden when the returned content contains its listed substring.
                    // The hzbscd, bzzz and personal-centre tiles are never hidden here.
                    if (item.getContent().contains("点读")) {
                        kbdd_ll.setVisibility(View.GONE);
                    }
                    if (item.getContent().contains("讲堂")) {
                        tbjt_ll.setVisibility(View.GONE);
                    }
                    if (item.getContent().contains("同步古诗")) {
                        tbgsc_ll.setVisibility(View.GONE);
                    }
                    if (item.getContent().contains("必备古诗")) {
                        bbgsc_ll.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Reposts itself before advancing, so the carousel keeps ticking every 5000 ms until onDestroy
     * removes it. The index wraps after the last ad, e.g. with 3 ads it goes 1, 2, 0, 1.
     * The first run comes right after onCreate, before the delayed restore replaces now_ad_num.
     */
    private final Runnable task = new Runnable() {

        public void run() {
            handler.postDelayed(this, 5000);
            // With a single ad, the size minus one is 0, so the index stays at 0 and the pager
            // never moves.
            if (now_ad_num < adsList.size() - 1) {
                now_ad_num = now_ad_num + 1;
            } else {
                now_ad_num = 0;
            }
            viewPager.setCurrentItem(now_ad_num, false);
        }
    };

    /**
     * Used only to animate an image after it loads; all other load events are ignored.
     */
    public class CustomBitmapLoadCallBack2 implements Callback.ProgressCallback<Drawable> {

        private final ImageView iv;

        public CustomBitmapLoadCallBack2(ImageView iv) {

            this.iv = iv;
        }

        @Override
        public void onSuccess(Drawable drawable) {

            Animator animator;
            // Plays the small_to_big2 animator on the bound image view each time a carousel image
            // finishes loading.
            animator = AnimatorInflater.loadAnimator(MainActivity.this.getBaseContext(), R.animator.small_to_big2);
            iv.invalidate();
            animator.setTarget(iv);
            animator.start();
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }
    }

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // A second press within 1000 ms exits through the application. For example, a press at
        // t=5000 shows the toast and one at t=5600 (600 ms later) calls AppExit. A press after
        // more than 1000 ms shows the toast again and resets the window.
        if (secondTime - firstTime > 1000) {
            ToastMaker.showShortToast("再按一次退出客户端");
            firstTime = secondTime;
        } else {
            MyApplication.getInstance().AppExit();
        }
    }
}
