/*
 * Order list screen. onCreate sets the title and asks AsyncHttpPost for the order list with
 * orderHandler as the target. The handler turns the reply into UserOrder objects on the main
 * thread, and the private adapter shows one row per order. Until a reply arrives the ListView has
 * no adapter and empty_tv is not yet its empty view.
 */
package com.brineria.xxywtbx.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.http.AsyncHttpPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单
 */
@ContentView(R.layout.activity_user_order)
public class UserOrderActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.listview)
    ListView listview;
    @ViewInject(R.id.empty_tv)
    TextView empty_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("我的订单");
        AsyncHttpPost.getInstance(orderHandler).new_myorder();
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

    Handler orderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the order-list code with a non-null reply is handled; any other message leaves
            // the screen unchanged.
            if (msg.what == AsyncHttpPost.HTTP_FUNC_ORDERLIST && msg.obj != null) {
                JSONArray out = (JSONArray) msg.obj;
                ArrayList<UserOrder> orders = new ArrayList<>();
                for (int i = 0; i < out.length(); i++) {
                    // 0 订单号，1 课本，2 金额，3 时间
                    JSONArray row = out.optJSONArray(i);
                    UserOrder order = new UserOrder();
                    // Missing positions become "", so a short row such as ["T1","Math"] gives an
                    // order with price "" and time "".
                    order.setTradeno(row.optString(0, ""));
                    order.setTitle(row.optString(1, ""));
                    order.setPrice(row.optString(2, ""));
                    order.setTime(row.optString(3, ""));
                    orders.add(order);
                }
                // Set before the adapter, so an empty reply shows empty_tv instead of a blank
                // list.
                listview.setEmptyView(empty_tv);
                listview.setAdapter(new ListViewAdapter(UserOrderActivity.this, orders));
            }
        }
    };

    private class ListViewAdapter extends SimpleBaseAdapter<UserOrder> {

        public ListViewAdapter(Context context, ArrayList<UserOrder> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since UserOrder carries no numeric id.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Recycled row views are reused; every text is set again below, so no text from an
            // earlier order carries over.
            if (v == null) {
                v = layoutInflater.inflate(R.layout.user_order_list_item, parent, false);
            }
            // For tradeno "T1", title "Math", price "12.00" and time "10:30", the row shows
            // "Math", "￥12.00" and "T1  10:30".
            UserOrder order = datas.get(position);
            ((TextView) v.findViewById(R.id.tv)).setText(order.getTitle());
            ((TextView) v.findViewById(R.id.tv2)).setText("￥" + order.getPrice());
            ((TextView) v.findViewById(R.id.tv3)).setText(order.getTradeno() + "  " + order.getTime());
            return v;
        }
    }
}
