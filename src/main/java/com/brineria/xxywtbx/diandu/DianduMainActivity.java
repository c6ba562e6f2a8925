/*
 * Hosts the text read-along pages in a ViewPager, one DianduMainFragment per page, built from the
 * page list cached in DataSave.rootPages and starting at DataSave.page_index. initData reads those
 * statics and passes them to initFragemntData, which decides how many pages to include and
 * installs MyFragmentAdapter. The adapter maps each pager position back to a book page index
 * through positionlist. When the book status is not "1", m_checkstatus is false and the start page
 * is within first_pages, the pager stops after page first_pages, and dragging past the last page
 * opens PayDemoActivity.
 */
package com.brineria.xxywtbx.diandu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.alipay.PayDemoActivity;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_diandu_main)
public class DianduMainActivity extends BaseActivity {
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    Bundle bundle;
    private ArrayList<Fragment> mFragments;
    /**
     * Holds "index_domain" keys parallel to mFragments; getItem reads the number before the
     * underscore as the page index.
     */
    private final List<String> positionlist = new ArrayList<>();
    private int first_pages;
    /**
     * Records whether the current gesture went through settling; a value of false at idle means a
     * drag ended without the pager moving.
     */
    private boolean misScrolled = false;
    private final NewUserInfo myuser=MyApplication.m_User;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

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

    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        int page_index = DataSave.page_index;
         first_pages = DataSave.first_pages;

        // A missing or empty cache shows an error toast and leaves the pager without an adapter.
        if (DataSave.rootPages != null && DataSave.rootPages.size() > 0) {
            ArrayList<Pagemian.Page> list = DataSave.rootPages;
            mFragments = new ArrayList<>();

            initFragemntData(page_index, list);
        } else {
            ToastMaker.showLongToast("数据错误！");
        }

    }

    /**
     * Takes the full range, pages id through the last page, when the book status is "1", id is
     * past first_pages, or m_checkstatus is set. Otherwise it takes only id through first_pages;
     * for example, id 0 with first_pages 2 gives pages 0, 1 and 2, which is three fragments.
     */
    public void initFragemntData(int id, ArrayList<Pagemian.Page> pages) {

        //点读数据初始化
        if (SharedUtils.getBookStatus(DianduMainActivity.this).equals("1") ||
                first_pages < id || myuser.m_checkstatus) {
            for (int i = id; i < pages.size(); i++) {
                positionlist.add(i + "_" + "domain");
                DianduMainFragment fragment = new DianduMainFragment();
                mFragments.add(fragment);
            }

        } else {

            for (int i = id; i < first_pages+1; i++) {
                positionlist.add(i + "_" + "domain");
                DianduMainFragment fragment = new DianduMainFragment();
                mFragments.add(fragment);
            }
        }
        // The count is fixed to the number of fragments made here, not to pages.size().
        MyFragmentAdapter mMyFragmentAdapter = new MyFragmentAdapter(pages, getSupportFragmentManager(), mFragments, mFragments.size());
        viewPager.setAdapter(mMyFragmentAdapter);

        // This is the same condition as the restricted branch above, so the listener is added only
        // when the pager is truncated.
        if (!SharedUtils.getBookStatus(DianduMainActivity.this).equals("1") &&
                first_pages >= id && !myuser.m_checkstatus) {
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            // Reaching idle on the last item with misScrolled still false means
                            // the user dragged beyond the end, because such a drag never enters
                            // settling; that opens the payment screen.
                            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !misScrolled) {
                                startActivity(new Intent(DianduMainActivity.this, PayDemoActivity.class));
                            }
                            // Set to true at idle so that a later idle without a new drag does not
                            // open the screen again.
                            misScrolled = true;
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            misScrolled = false;
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            misScrolled = true;
                            break;
                    }
                }
            });
        }
    }

    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;
        private final List<Fragment> mFragments;
        List<Pagemian.Page> pages;
        private final int length;

        public MyFragmentAdapter(List<Pagemian.Page> pages, FragmentManager fm, List<Fragment> list, int length) {
            super(fm);
            this.fm = fm;
            this.length = length;
            this.mFragments = list;
            this.pages = pages;
        }


        @Override
        public Fragment getItem(int position) {
            DianduMainFragment fragment = (DianduMainFragment) mFragments.get(position);
            // Loads the fragment with its page index; for example, position 0 with page_index 4
            // reads "4_domain" and loads page 4.
            fragment.load(getApplicationContext(), pages, Integer.parseInt(positionlist.get(position).split("_")[0]), viewPager);
            return fragment;
        }

        @Override
        public int getCount() {
            return length;
        }

    }



}
