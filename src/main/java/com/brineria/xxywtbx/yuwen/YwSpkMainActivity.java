/*
 * Plays one lesson video from a JSON list passed in the intent, and lets the user switch to other
 * lessons in that list. onCreate parses the "video" and "videos" extras and picks a playback
 * source for the current item: a local file if it exists, otherwise a remote or proxied URL. It
 * stores that source in the item's local_url, then fills the lesson list, summary and teacher
 * panels. setListener wires the back button, three tabs that each show one panel, a tab that opens
 * the payment screen, and the full-screen button. Row clicks in the adapter replace the shared
 * ivideo field, so the full-screen button sends whichever lesson was chosen last.
 */
package com.brineria.xxywtbx.yuwen;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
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
import com.brineria.xxywtbx.view.IVideoView;
import com.brineria.xxywtbx.view.ListViewForScrollView;
import com.brineria.xxywtbx.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_spk_main)
public class YwSpkMainActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    /**
     * Created only when the "video" extra is present, and shown again when playback completes.
     */
    private MediaController controller;// 控制器
    @ViewInject(R.id.video_view)
    IVideoView videoView; //声明IVideoView组件

    @ViewInject(R.id.qpbf_iv)
    private ImageView qpbf_iv;

    @ViewInject(R.id.qpbf_tv)
    private TextView qpbf_tv;

    @ViewInject(R.id.tab_tv1)
    private TextView tab_tv1;

    @ViewInject(R.id.tab_tv2)
    private TextView tab_tv2;

    @ViewInject(R.id.tab_tv3)
    private TextView tab_tv3;

    @ViewInject(R.id.tab_tv4)
    private TextView tab_tv4;

    @ViewInject(R.id.info_tv)
    private TextView info_tv;

    @ViewInject(R.id.teacher_tv)
    private TextView teacher_tv;

    ImageOptions imageOptions;
    /**
     * Parsed from "videos" and handed to the adapter as its data, so a row position indexes the
     * same item here as in the adapter.
     */
    private ArrayList<YwVideo.MsgBean.DatalistBean> videoArrayList;
    /**
     * The lesson now playing. Its name picks the green row in the list, and its local_url holds
     * the source chosen for it.
     */
    private YwVideo.MsgBean.DatalistBean ivideo;
    /**
     * Read once when the activity is constructed. m_olduser picks the file and URL rules,
     * m_CurBookid is part of the cache file name, and m_checkstatus unlocks every lesson.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();

        // The launching intent must carry extras. YwSubListActivity puts "video", "videos" and
        // "index" there, and "index" is not read here.
        Bundle bundle = getIntent().getExtras();
        String videoStr = bundle.getString("video");
        String videoss = bundle.getString("videos");
        // The same test unlocks every row in the adapter, so the purchase tab is hidden exactly
        // when nothing is locked.
        if (SharedUtils.getBookStatus(this).equals("1") || myuser.m_checkstatus) {
            tab_tv4.setVisibility(View.GONE);
        }
        // A missing or empty "video" extra sets up nothing but the error toast: no player, no list
        // and no panels.
        if (videoStr != null && !videoStr.equals("")) {
            ivideo = JSON.parseObject(videoStr, YwVideo.MsgBean.DatalistBean.class);
            videoArrayList = (ArrayList<YwVideo.MsgBean.DatalistBean>) JSON.parseArray(videoss, YwVideo.MsgBean.DatalistBean.class);
            title_tv.setText("" + ivideo.getName());
            qpbf_tv.setText("" + ivideo.getName());

            controller = new MediaController(this);// mediaController 可以是任意继承自 View的对象
            controller.setAnchorView(videoView);    // 设置view跟控制器关联
            videoView.setMediaController(controller);// 让控制器跟播放器关联
            // Showing the controller after the last frame leaves the play button in view for a
            // replay.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    controller.show();
                }
            });
            String filepath = "";
            if (myuser.m_olduser) {
                filepath = getBaseContext().getFilesDir() + ivideo.getVideo().split("upload")[1];
            } else {
                filepath = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + ivideo.getVideo();
            }
            File file = new File(filepath);

            // A local file always wins. Otherwise old users stream the Qn video URL when Qn is
            // present, or else the raw video string. New users go through the proxy.
            if (file.exists()) {
                videoView.setVideoPath(file.getPath());
                ivideo.setLocal_url(file.getPath());
            } else {
                if (myuser.m_olduser) {
                    if (ivideo.getQn() != null) {
                        videoView.setVideoPath(ivideo.getQn().getVideo().getUrl());
                        ivideo.setLocal_url(ivideo.getQn().getVideo().getUrl());
                    } else {
                        videoView.setVideoPath(ivideo.getVideo());
                        ivideo.setLocal_url(ivideo.getVideo());
                    }
                } else {
                    // The file name is added to mediaurl as an extra "&filename=" query parameter
                    // before the proxy rewrites the URL.
                    String proxUrl = MyApplication.getProxy().getProxyUrl(ivideo.mediaurl + "&filename=" + ivideo.getVideo());
                    videoView.setVideoPath(proxUrl);
                    ivideo.setLocal_url(proxUrl);
                }
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {//视频文件加载完毕响应函数
                }
            });

            // With an empty or missing list, no adapter is set and the first tab keeps its default
            // colour.
            if (videoArrayList != null && videoArrayList.size() > 0) {
                listview.setAdapter(new ListViewAdapter(getBaseContext(), videoArrayList));
                tab_tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            if (ivideo.getSummary() != null) {
                info_tv.setText("" + ivideo.getSummary().toString());
            }
            if (ivideo.getTeacher() != null) {
                teacher_tv.setText("" + ivideo.getTeacher());
            }
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回上一步
                finish();
            }
        });
        // The three tabs act as one group: the clicked tab takes colorPrimary, the other two take
        // github_color, and only its own panel stays visible.
        tab_tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab_tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
                listview.setVisibility(View.VISIBLE);
                tab_tv2.setTextColor(getResources().getColor(R.color.github_color));
                info_tv.setVisibility(View.GONE);
                tab_tv3.setTextColor(getResources().getColor(R.color.github_color));
                teacher_tv.setVisibility(View.GONE);

            }
        });
        tab_tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab_tv2.setTextColor(getResources().getColor(R.color.colorPrimary));
                info_tv.setVisibility(View.VISIBLE);
                tab_tv1.setTextColor(getResources().getColor(R.color.github_color));
                listview.setVisibility(View.GONE);
                tab_tv3.setTextColor(getResources().getColor(R.color.github_color));
                teacher_tv.setVisibility(View.GONE);
            }
        });

        tab_tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tab_tv3.setTextColor(getResources().getColor(R.color.colorPrimary));
                teacher_tv.setVisibility(View.VISIBLE);
                tab_tv1.setTextColor(getResources().getColor(R.color.github_color));
                listview.setVisibility(View.GONE);
                tab_tv2.setTextColor(getResources().getColor(R.color.github_color));
                info_tv.setVisibility(View.GONE);
            }
        });

        // The purchase tab belongs to no panel group; it only opens the payment screen.
        tab_tv4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        PayDemoActivity.class);
                startActivity(intent);
            }
        });

        // The lesson goes over as JSON with its local_url, so the full-screen screen can play the
        // source already chosen here.
        qpbf_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YwSpkMainActivity.this, YwSpkHpMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("video", JSON.toJSONString(ivideo));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }


    /**
     * Binds lesson rows, marks locked ones, and on an unlocked click switches the player in place
     * instead of opening a new screen.
     */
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
            // The first inflation caches the row's views in its tag, and recycled rows reuse them
            // without further lookups.
            TextViewTag holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.lesson_list_item, parent, false);
                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                LinearLayout lock_ll = convertView.findViewById(R.id.lock_ll);
                LinearLayout ll = convertView.findViewById(R.id.ll);
                holder = new TextViewTag(textView, textView2, lock_ll, ll);
                convertView.setTag(holder);
            } else {
                holder = (TextViewTag) convertView.getTag();
            }
            // The first row is always free, and every row is free when the book status is "1" or
            // the check status is set. INVISIBLE keeps the lock's space so rows stay aligned.
            if (SharedUtils.getBookStatus(YwSpkMainActivity.this).equals("1") || position == 0 || myuser.m_checkstatus) {
                holder.lock_ll.setVisibility(View.INVISIBLE);
            } else {
                holder.lock_ll.setVisibility(View.VISIBLE);
            }
            YwVideo.MsgBean.DatalistBean mInfo = datas.get(position);
            holder.textView.setText(mInfo.getName());
            // Rows are matched to the current lesson by name, so two lessons with the same name
            // would both turn green.
            if (mInfo.getName().equals(ivideo.getName())) {
                holder.textView.setTextColor(getResources().getColor(R.color.green));
            } else {
                holder.textView.setTextColor(getResources().getColor(R.color.white));
            }

            // The listener is set on every bind because it captures this row's position; a
            // recycled view would otherwise keep the old one.
            holder.ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This is the same unlock test as the lock overlay uses, so a locked row opens
                    // payment and never plays.
                    if (SharedUtils.getBookStatus(YwSpkMainActivity.this).equals("1") || position == 0 || myuser.m_checkstatus) {
                        // ivideo is what the full-screen button passes on. Its source is chosen as
                        // in onCreate, kept in local_url, and the player switches to it.
                        ivideo = videoArrayList.get(position);
                        // The same path rule as in onCreate, with the old-user path again needing
                        // "upload" in the video string.
                        File file = new File(myuser.m_olduser ? getBaseContext().getFilesDir() + ivideo.getVideo().split("upload")[1] : MyApplication.m_cachepath + myuser.m_CurBookid + "_" + ivideo.getVideo());
                        if (file.exists()) {
                            ivideo.setLocal_url(file.getPath());
                        } else if (myuser.m_olduser) {
                            ivideo.setLocal_url(ivideo.getQn() != null ? ivideo.getQn().getVideo().getUrl() : ivideo.getVideo());
                        } else {
                            ivideo.setLocal_url(MyApplication.getProxy().getProxyUrl(ivideo.mediaurl + "&filename=" + ivideo.getVideo()));
                        }
                        videoView.setVideoPath(ivideo.getLocal_url());
                        title_tv.setText(ivideo.getName());
                        qpbf_tv.setText(ivideo.getName());

                        // Rebinding every row moves the green highlight to the lesson just chosen.
                        ListViewAdapter.this.notifyDataSetChanged();
                    } else {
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
     * A row's views kept in its tag. It is built once per inflated row and read back for recycled
     * ones.
     */
    public static class TextViewTag {
        public TextView textView, textView2;
        public LinearLayout lock_ll, ll;


        public TextViewTag(TextView textView, TextView textView2, LinearLayout lock_ll, LinearLayout ll) {
            super();
            this.textView = textView;
            this.textView2 = textView2;
            this.lock_ll = lock_ll;
            this.ll = ll;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending posts of run stops the polling loop from reaching videoView after the
        // activity is destroyed.
        handler.removeCallbacks(run);
    }


    private final Handler handler = new Handler();
    /**
     * Each run reads the position and duration, logs them, and reposts itself 300 ms later, so
     * once posted it repeats until removed in onDestroy.
     */
    private final Runnable run = new Runnable() {
        int currentPosition;//当前时间
        int duration; //总时长

        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition(); // 返回当前位置
            duration = videoView.getDuration(); //返回总时长
            Log.e("tt", "==" + currentPosition + "-----" + duration);
            //更新
            handler.postDelayed(run, 300);
        }
    };
}
