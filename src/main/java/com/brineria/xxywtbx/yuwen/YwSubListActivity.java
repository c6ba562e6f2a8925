/*
 * Shows the lessons of one unit as a list and opens the player for the chosen one. onCreate sets
 * the title to the unit name, or to a default when none is given, and parses the "videos" JSON
 * extra into the adapter. If that extra is missing or empty, no adapter is set and the list stays
 * empty. A click on an unlocked row starts YwSpkMainActivity with that lesson as JSON, the
 * unparsed list string and the row index. A click on a locked row opens the payment screen.
 */
package com.brineria.xxywtbx.yuwen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.alipay.PayDemoActivity;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.util.SharedUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_lesson_list)
public class YwSubListActivity extends BaseActivity {
	@ViewInject(R.id.title_tv)
	TextView title_tv;
	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.left_ll)
	private LinearLayout left_ll;
	ArrayList<YwVideo.MsgBean.DatalistBean> videoArrayList;
	/**
	 * Kept as the raw JSON string so it can be forwarded unchanged to the player, which parses it
	 * again.
	 */
	private String videoss;
	private final NewUserInfo myuser= MyApplication.m_User;
	@Override
	protected void initImmersionBar() {
		ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default title stays only when "unit_name" is missing or empty.
		title_tv.setText("同步讲堂");
		Intent intent = getIntent();
		String unitName = intent.getStringExtra("unit_name");
		if ((unitName != null) && !(unitName.equals(""))) {
			title_tv.setText(unitName);
		}
		videoss = intent.getStringExtra("videos");
		if ((videoss != null) && !(videoss.equals(""))) {
			videoArrayList = (ArrayList<YwVideo.MsgBean.DatalistBean>)JSON.parseArray(videoss, YwVideo.MsgBean.DatalistBean.class);
			listview.setAdapter(new ListViewAdapter(getBaseContext(), videoArrayList));
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		
		left_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//返回上一步
				finish();
			}
		});
	}


    private class ListViewAdapter extends SimpleBaseAdapter<YwVideo.MsgBean.DatalistBean> {



		public ListViewAdapter(Context context, ArrayList<YwVideo.MsgBean.DatalistBean> datas) {
			super(context, datas);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextViewTag holder = null;
			
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.lesson_list_item, parent, false);
				TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
				LinearLayout lock_ll = convertView.findViewById(R.id.lock_ll);
				LinearLayout ll = convertView.findViewById(R.id.ll);
				holder = new TextViewTag(textView, textView2,lock_ll,ll);
                convertView.setTag(holder);
			} else {
                holder = (TextViewTag) convertView.getTag();
            }
            // The first row is always free, and every row is free when the book status is "1" or
            // the check status is set. The player screen uses the same rule, so a lesson that is
            // open here is open there as well.
            if (SharedUtils.getBookStatus(YwSubListActivity.this).equals("1")||position==0||myuser.m_checkstatus) {
                holder.lock_ll.setVisibility(View.INVISIBLE);
            }else{
                holder.lock_ll.setVisibility(View.VISIBLE);
            }
			// The click listener captures this item directly, so it sends the row's own lesson
			// even after the row view is recycled.
			YwVideo.MsgBean.DatalistBean ivideo = datas.get(position);
            holder.textView.setText(ivideo.getName());

			holder.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Locked rows send the user to the payment screen and never reach the player.
					if (SharedUtils.getBookStatus(YwSubListActivity.this).equals("1")||position==0||myuser.m_checkstatus) {
						Intent intent=new Intent(YwSubListActivity.this,YwSpkMainActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("video", JSON.toJSONString(ivideo));
						bundle.putString("videos", videoss);
						bundle.putInt("index",position);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getApplicationContext(),
								PayDemoActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * A row's views kept in its tag, so recycled rows skip findViewById.
	 */
	public static class TextViewTag {
		public TextView textView, textView2;
		public LinearLayout lock_ll,ll;


        public TextViewTag(TextView textView, TextView textView2, LinearLayout lock_ll, LinearLayout ll) {
			super();
			this.textView = textView;
            this.textView2 = textView2;
            this.lock_ll = lock_ll;
            this.ll = ll;
		}
		
	}
}
