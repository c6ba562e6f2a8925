/*
 * A screen that offers a fresh sign-in. The back row only closes this screen. The login button
 * asks MyApplication to finish all activities and then opens LoginActivity.
 */
package com.brineria.xxywtbx.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.LoginActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 重新登录：关闭所有页面，从启动页重新登录
 */
@ContentView(R.layout.activity_relogin)
public class ReloginActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.login_bt)
    private Button login_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title_tv is used only after super.onCreate, which must already have bound the injected
        // views.
        title_tv.setText("重新登录");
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
        login_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before startActivity, so the LoginActivity started next is created after
                // this sweep has run.
                MyApplication.getInstance().finishAllActivity();
                startActivity(new Intent(ReloginActivity.this, LoginActivity.class));
            }
        });
    }
}
