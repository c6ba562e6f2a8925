/*
 * Shows the user center screen from the user JSON saved in SharedUtils and the shared
 * MyApplication.m_User flags. initData fills two lists: a menu of UserCenterItem rows, whose
 * entries depend on m_checkstatus, and a share list. For old users the share list comes from an
 * async app_share request answered on appShareHandler; otherwise it is one local entry backed by a
 * QR image that a background thread writes to app files and ListViewAdapter2 reads back. A menu
 * row click starts an activity by class name, opens a link or sends a WeChat share. Logout and
 * account deletion both go through confirmation dialogs, and deletion for old users finishes in
 * userOffHandler.
 */
package com.brineria.xxywtbx.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import qrcode.QrCodeEncoder;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.LoginActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.book.Book;
import com.brineria.xxywtbx.entity.AppShare;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.util.Transformfunc;
import com.brineria.xxywtbx.view.BaseDialog;
import com.brineria.xxywtbx.view.ListViewForScrollView;
import com.brineria.xxywtbx.view.ToastMaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.logo_iv)
    private ImageView logo_iv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    @ViewInject(R.id.listview2)
    ListViewForScrollView listview2;
    @ViewInject(R.id.useroff_bt)
    private Button useroff_bt;
    @ViewInject(R.id.logout_bt)
    private Button logout_bt;

    /**
     * imageOptions renders the round avatar; imageOptions2 draws share photos unscaled in size,
     * with the launcher icon on load failure for both.
     */
    private ImageOptions imageOptions, imageOptions2;
    /**
     * Captured once when the activity is constructed, so if MyApplication.m_User is later replaced
     * this field keeps the earlier object; its m_olduser and m_checkstatus flags decide the menu
     * entries, the avatar source and the share list source.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    /**
     * Set only in initData when a stored user string exists; the account-deletion path reads its
     * unionid.
     */
    private UserInfo userInfo;

    /**
     * The injected views are used only after super.onCreate has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("个人中心");

        // An 80 dp square with a 40 dp corner radius turns the avatar into a circle.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(40))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // Example result: "版本：com.brineria.xxywtbx  V1.2.5". Only %s is used, so the locale does
        // not change the output.
        String version_str = String.format(Locale.getDefault(), "版本：%s  V%s",
                "com.brineria.xxywtbx", "1.2.5");
        version_tv.setText(version_str);
    }

    /**
     * Builds both lists; if no user string is stored, the name, avatar and both lists stay unset.
     */
    @Override
    protected void initData() {
        super.initData();

        //显示用户信息
        String userstr = SharedUtils.getUser(this);
        if (!userstr.equals("")) {
            userInfo = JSON.parseObject(userstr, UserInfo.class);

            String img_url = "";
            // Old users get their remote head image bound through xUtils; everyone else sees the
            // launcher icon.
            if (myuser.m_olduser) {
                img_url = userInfo.getHeadimgurl();
                x.image().bind(logo_iv, img_url, imageOptions, null);
            } else {
                logo_iv.setImageResource(R.mipmap.ic_launcher);
            }

            // For example, id 12 and book id 3 give "A12-B3".
            String name_str = "A" + userInfo.getId() + "-B" + userInfo.getBook_id();
            name_tv.setText(name_str);

            // Rows appear in add order. With m_checkstatus false there are ten: activation, change
            // book, orders, re-login, contact, service agreement, privacy policy, clear cache,
            // download update and recommend. With it true only the five unconditional rows remain.
            ArrayList<UserCenterItem> datas = new ArrayList<>();
            //APP激活
            if (!myuser.m_checkstatus) {
                UserCenterItem item0 = new UserCenterItem();
                item0.setTitle("APP激活");
                item0.setTitle2("");
                // Class names are stored as strings and resolved by Class.forName on click, so
                // renaming a target class only prints a ClassNotFoundException when the row is
                // tapped.
                item0.setClassname("com.brineria.xxywtbx.alipay.PayDemoActivity");
                datas.add(item0);
            }

            //更换课本
            Book myBook = JSON.parseObject(SharedUtils.getBook(MyApplication.getInstance()), Book.class);
            UserCenterItem item1 = new UserCenterItem();
            item1.setTitle("更换课本");
            // The subtitle is shown only when the book and all three fields are non-null, joined
            // with no separator; otherwise it is blank.
            if (myBook != null && myBook.getName() != null && myBook.getGrade() != null && myBook.getSemester() != null) {
                item1.setTitle2(myBook.getName() + myBook.getGrade() + myBook.getSemester());
            } else {
                item1.setTitle2("");
            }
            item1.setClassname("com.brineria.xxywtbx.book.BookDetailActivity");
            datas.add(item1);
            //我的订单
            if (!myuser.m_checkstatus) {
                UserCenterItem item2 = new UserCenterItem();
                item2.setTitle("我的订单");
                item2.setTitle2("");
                item2.setClassname("com.brineria.xxywtbx.user.UserOrderActivity");
                datas.add(item2);
                //重新登录
                UserCenterItem item3 = new UserCenterItem();
                item3.setTitle("重新登录");
                item3.setTitle2("");
                item3.setClassname("com.brineria.xxywtbx.user.ReloginActivity");
                datas.add(item3);
            }
            //联系我们
            UserCenterItem item3_1 = new UserCenterItem();
            item3_1.setTitle("联系我们");
            item3_1.setTitle2("");
            item3_1.setClassname("com.brineria.xxywtbx.user.ContactUsActivity");
            datas.add(item3_1);
            //用户协议
            UserCenterItem item3_2 = new UserCenterItem();
            item3_2.setTitle("用户服务协议");
            item3_2.setTitle2("");
            item3_2.setClassname("com.brineria.xxywtbx.user.UserXieyiActivity");
            datas.add(item3_2);
            //隐私政策
            UserCenterItem item3_3 = new UserCenterItem();
            item3_3.setTitle("用户隐私政策");
            item3_3.setTitle2("");
            item3_3.setClassname("com.brineria.xxywtbx.user.UserYinsiActivity");
            datas.add(item3_3);

            //清除缓存
            UserCenterItem item4 = new UserCenterItem();
            item4.setTitle("清除缓存");
            item4.setTitle2("");
            item4.setClassname("com.brineria.xxywtbx.user.ClearActivity");
            datas.add(item4);
            //下载更新
            if (!myuser.m_checkstatus) {
                UserCenterItem item5 = new UserCenterItem();
                item5.setTitle("下载更新");
                item5.setTitle2("");
                // Builds a six-character nonce plus the fields below, and Transformfunc.Signal in
                // mode 1 turns the map into a signed string. That string is appended straight
                // after the download path with no separator added here. If signing throws, sign
                // stays empty and the link is the bare path.
                String Nonce = Transformfunc.getNumSmallLetter(6);
                Map<String, String> kv_Map = new HashMap<>();
                // innerversion is a fixed literal, while appversion is read from the installed
                // package, so the two can differ.
                kv_Map.put("innerversion", "10200500");
                kv_Map.put("appid", MyApplication.getInstance().getApplicationInfo().packageName);
                kv_Map.put("userid", String.valueOf(myuser.m_ID));
                kv_Map.put("appversion", String.valueOf(Transformfunc.getAppVersionCode(MyApplication.getInstance())));
                kv_Map.put("funcid", String.valueOf(AsyncHttpPost.HTTP_FUNC_DOWNLOADUPDATE));
                kv_Map.put("nonce", Nonce);
                String sign = "";
                try {
                    sign = Transformfunc.Signal(kv_Map, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No class name is set on this row, so a click falls through to the link branch
                // and opens it with ACTION_VIEW.
                String link_url = "https://app.textbook-host.example/Ufiles/downloadmax" + sign;
                item5.setLink(link_url);
                datas.add(item5);
            }
            //推荐给朋友
            if (!myuser.m_checkstatus) {
                // This row has neither a class name nor a link; its click reaches the WeChat share
                // branch only because its title contains "推荐".
                UserCenterItem item9 = new UserCenterItem();
                item9.setTitle("推荐给朋友");
                item9.setTitle2("");
                datas.add(item9);
            }

            UserCenterActivity.ListViewAdapter adpter = new UserCenterActivity.ListViewAdapter(this, datas);
            listview.setAdapter(adpter);

            //listview2
            if (myuser.m_olduser) {
                AsyncHttpPost.getInstance(appShareHandler).app_share();
            } else {
                if (!myuser.m_checkstatus) {
                    ArrayList<AppShare> shares2 = new ArrayList<>();
                    AppShare share2 = new AppShare();
                    String info = getString(R.string.app_name) + "App";
                    share2.setInfo(info);
                    share2.setPhoto("");

                    // 在后台生成一次应用二维码图片
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String strPath = getApplicationContext().getFilesDir() + "/img_appqcode.jpg";
                                File file = new File(strPath);
                                // The QR image is generated only when the file is absent or
                                // empty. A written file at this path is reused as it is.
                                if (file.length() == 0) {
                                    // An existing empty file is reused; an absent one is created
                                    // first, and generation only runs if that succeeds.
                                    boolean created = file.exists() || file.createNewFile();
                                    if (created) {
                                        String wxlink_url = "https://app.textbook-host.example/Ufiles/wxlink?appid=com.brineria.xxywtbx&source=com.brineria.xxywtbx";
                                        Bitmap bitmap = QrCodeEncoder.createQrCode(wxlink_url, 300, Color.BLACK,
                                                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                        // The QR bitmap is stored as a JPEG at quality 100 at the
                                        // same path that ListViewAdapter2 decodes.
                                        FileOutputStream out = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();
                                    }
                                }
                            } catch (IOException ignored) {

                            }

                        }
                    });
                    t.start();

                    shares2.add(share2);
                    UserCenterActivity.ListViewAdapter2 adpter2 = new UserCenterActivity.ListViewAdapter2(this, shares2);
                    listview2.setAdapter(adpter2);
                }
            }
        }
    }

    /**
     * Wires logout, account deletion and the back area; both buttons act only after the user
     * confirms in a BaseDialog.
     */
    @Override
    protected void setListener() {
        super.setListener();
        // Logout exits the whole app through AppExit and clears no stored data.
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog ibd = BaseDialog.getDialog(UserCenterActivity.this, "退出App",
                        "确定要退出吗", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //完全退出
                                MyApplication.getInstance().AppExit();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                ibd.show();
            }
        });
        // Account deletion has two routes. Old users send a user_off request and wait for
        // userOffHandler. Other users have all SharedUtils data cleared locally and the app exits
        // after a 1000 ms delay.
        useroff_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注销账号
                BaseDialog ibd = BaseDialog.getDialog(UserCenterActivity.this, "注销账号",
                        "将删除用户所有信息及学习激活记录等，并退出应用，确定要注销账号吗"
                        , null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //前往注销 清空用户信息
                                if (myuser.m_olduser) {
                                    // Uses the userInfo loaded in initData; its unionid identifies
                                    // the account to the server.
                                    AsyncHttpPost.getInstance(userOffHandler).user_off(userInfo.getUnionid());
                                } else {
                                    SharedUtils.clearAll(UserCenterActivity.this);
                                    // The no-argument Handler binds to the looper of the current
                                    // thread, which is the UI thread here because this runs from a
                                    // dialog click.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //完全退出
                                            MyApplication.getInstance().AppExit();
                                        }
                                    }, 1000);
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                ibd.show();


            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.this.finish();
            }
        });
    }

    /**
     * Makes the toolbar the status-bar-aware title bar, with keyboard adjustment enabled.
     */
    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    //应用分享
    Handler appShareHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 38) {
                ArrayList<AppShare> shares2 = (ArrayList<AppShare>) msg.obj;
                if (shares2 != null && shares2.size() > 0) {
                    //保存数据
                    SharedUtils.putAppShares(UserCenterActivity.this, JSON.toJSONString(shares2));
                    UserCenterActivity.ListViewAdapter2 adpter2 = new UserCenterActivity.ListViewAdapter2(UserCenterActivity.this, shares2);
                    listview2.setAdapter(adpter2);
                }
            }
        }
    };

    //注销账号请求
    Handler userOffHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 58) {
                    //清空用户、配置、书籍
                    SharedUtils.putUser(UserCenterActivity.this, "");
                    SharedUtils.putUserId(UserCenterActivity.this, "");
                    SharedUtils.putBookStatus(UserCenterActivity.this, "");
                    SharedUtils.putBook(UserCenterActivity.this, "");
                    SharedUtils.putUserId(UserCenterActivity.this, "");
                    SharedUtils.putBookId(UserCenterActivity.this, "");
                    SharedUtils.putAppAds(getApplicationContext(), "");
                    //完全退出
                    MyApplication.getInstance().finishAllActivity();
                    //跳转至登录
                    startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));
                    ToastMaker.showShortToast("已注销账户，需重新授权登录，创建新用户！");
                } else if (msg.what == -58) {
                    ToastMaker.showShortToast("注销账户失败！");
                }
            }
        }
    };

    /**
     * Shows share entries. Only the first text view and the image view of each row are filled
     * here.
     */
    private class ListViewAdapter2 extends SimpleBaseAdapter<AppShare> {

        public ListViewAdapter2(Context context, ArrayList<AppShare> lists) {
            super(context, lists);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Holder pattern: a freshly inflated row stores its views in a TextViewTag, and a
            // recycled row reads them back from its tag instead of calling findViewById again.
            UserCenterActivity.TextViewTag textViewTag;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.userceter_list_item2, parent, false);
                TextView tv = convertView.findViewById(R.id.tv);
                TextView tv2 = convertView.findViewById(R.id.tv2);
                TextView tv3 = convertView.findViewById(R.id.tv3);
                ImageView icon_iv = convertView.findViewById(R.id.icon_iv);
                textViewTag = new UserCenterActivity.TextViewTag(tv, tv2, tv3, icon_iv);
                convertView.setTag(textViewTag);
            } else {
                textViewTag = (UserCenterActivity.TextViewTag) convertView.getTag();
            }
            final AppShare share = datas.get(position);
            textViewTag.textView.setText(share.getInfo());
            // Old users load the photo URL remotely. Others decode the local QR file on every
            // bind; BitmapFactory.decodeFile returns null when the file is missing or unreadable,
            // which leaves the image empty.
            if (myuser.m_olduser) {
                x.image().bind(textViewTag.imageView, share.getPhoto(), imageOptions2, null);
            } else {
                String filename = getApplicationContext().getFilesDir() + "/img_appqcode.jpg";
                Bitmap bm = BitmapFactory.decodeFile(filename);
                textViewTag.imageView.setImageBitmap(bm);
            }

            return convertView;
        }
    }

    /**
     * Holds the views of one list row so recycled rows can be refilled without lookups; both
     * adapters use it.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView;

        public TextViewTag(TextView textView, TextView textView2, TextView textView3, ImageView imageView) {
            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;
            this.imageView = imageView;
        }
    }

    /**
     * Maps each UserCenterItem to a menu row, picks its icon from the title and dispatches its
     * click.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<UserCenterItem> {

        public ListViewAdapter(Context context, ArrayList<UserCenterItem> lists) {
            super(context, lists);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserCenterActivity.TextViewTag textViewTag;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.userceter_list_item, parent, false);
                TextView tv = convertView.findViewById(R.id.tv);
                TextView tv2 = convertView.findViewById(R.id.tv2);
                TextView tv3 = convertView.findViewById(R.id.tv3);
                ImageView icon_iv = convertView.findViewById(R.id.icon_iv);
                textViewTag = new UserCenterActivity.TextViewTag(tv, tv2, tv3, icon_iv);
                convertView.setTag(textViewTag);
            } else {
                textViewTag = (UserCenterActivity.TextViewTag) convertView.getTag();
            }
            final UserCenterItem userCenterItem = datas.get(position);
            textViewTag.textView.setText(userCenterItem.getTitle());
            textViewTag.textView2.setText(userCenterItem.getTitle2());
            // None of the rows built in initData set title3, so the third text is blank for all of
            // them; clearing it explicitly also wipes text left over from a recycled row.
            if (userCenterItem.getTitle3() != null && !userCenterItem.getTitle3().equals("")) {
                textViewTag.textView3.setText(userCenterItem.getTitle3());
            } else {
                textViewTag.textView3.setText("");
            }

            //iconimage
            if (userCenterItem.getTitle().contains("APP激活")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_active);
            } else if (userCenterItem.getTitle().contains("更换课本")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_kb);
            } else if (userCenterItem.getTitle().contains("我的订单")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_order);
            } else if (userCenterItem.getTitle().contains("重新登录")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_login);
            } else if (userCenterItem.getTitle().contains("联系我们")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_lx);
            } else if (userCenterItem.getTitle().contains("用户服务协议")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_xy);
            } else if (userCenterItem.getTitle().contains("用户隐私政策")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_ys);
            } else if (userCenterItem.getTitle().contains("清除缓存")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_clear);
            } else if (userCenterItem.getTitle().contains("下载更新")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_download);
            } else if (userCenterItem.getTitle().contains("推荐")) {
                textViewTag.imageView.setImageResource(R.mipmap.user_share);
            } else {
                textViewTag.imageView.setImageResource(R.mipmap.user_app);
            }

            // Click priority is class name, then link, then a title containing "推荐"; a row with
            // none of these does nothing. Only ClassNotFoundException is caught here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (userCenterItem.getClassname() != null && !userCenterItem.getClassname().equals("")) {
                            Class activityClass = Class.forName(userCenterItem.getClassname());
                            startActivity(new Intent(UserCenterActivity.this, activityClass));
                        } else if (userCenterItem.getLink() != null && !userCenterItem.getLink().equals("")) {
                            Uri uri = Uri.parse(userCenterItem.getLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (userCenterItem.getTitle().contains("推荐")) {
                            //微信分享，如果可以的话
                            IWXAPI api = WXAPIFactory.createWXAPI(UserCenterActivity.this, DataSave.wx_app_id, true);
                            api.registerApp(DataSave.wx_app_id);

                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = "https://mp.weixin.qq.com/s/a5iWRkOTqLa5-UooJ80byg";
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = "推荐下载 ";
                            msg.description = "推荐下载" + getString(R.string.app_name) + "App";
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            // The launcher icon is scaled to 96 by 96 for the thumbnail, and
                            // bmpToByteArray recycles that scaled copy after encoding it.
                            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 96, 96, true);
                            msg.thumbData = bmpToByteArray(thumb, true);

                            // A fresh state string, "Share" plus eight random characters, is
                            // written into the shared user object before the request is sent.
                            myuser.m_WXstate = "Share" + Transformfunc.getNumSmallLetter(8);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // For example, at 1234 ms since the epoch the transaction is
                            // "webpage1234".
                            req.transaction = buildTransaction("webpage");
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            req.message = msg;
                            api.sendReq(req);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        /**
         * Encodes the bitmap as PNG, which is lossless, so the quality value has no effect. With
         * needRecycle true the bitmap is recycled right after encoding and must not be drawn
         * again. Closing a ByteArrayOutputStream has no effect, and the bytes are already copied
         * out before the close.
         */
        private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bmp.recycle();
            }

            final byte[] result = output.toByteArray();
            try {
                output.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Makes a per-request transaction id from the current millisecond time; a null type gives
         * the digits alone.
         */
        private String buildTransaction(final String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }

    }
}
