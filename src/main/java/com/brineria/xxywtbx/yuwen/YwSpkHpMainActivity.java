/*
 * Plays one lesson video, passed in as JSON under the "video" extra, and prefers a local copy when
 * one exists. For old users the local path comes from the part of the video URL after "upload". If
 * that file is missing, the video is streamed while downloadFile saves it to the same path and
 * then switches playback to the saved file. For new users a missing file is streamed through the
 * application's proxy. onPause and onResume keep the playback position, and onDestroy cancels any
 * download still running.
 */
package com.brineria.xxywtbx.yuwen;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.view.IVideoView;
import com.brineria.xxywtbx.view.ToastMaker;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 同步视频播放视图
@ContentView(R.layout.activity_yw_spk_hp_main)
public class YwSpkHpMainActivity extends BaseActivity {
    @ViewInject(R.id.back_tv)
    private TextView back_tv;
    @ViewInject(R.id.video_view)
    IVideoView videoView;
    private MediaController controller;
    private int pausePosition = 0;
    private Callback.Cancelable download;
    private final NewUserInfo myuser = MyApplication.m_User;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String videoStr = bundle.getString("video");
        // A missing or empty extra only shows an error toast, and the video view gets no source.
        if (videoStr != null && !videoStr.equals("")) {
            YwVideo.MsgBean.DatalistBean vdata = JSON.parseObject(videoStr, YwVideo.MsgBean.DatalistBean.class);
            //创建MediaController对象
            controller = new MediaController(this);
            //VideoView与MediaController建立关联
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            //设置播放完成监听
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Shows the controls when playback ends so the user can replay.
                    controller.show();
                }
            });
            String filepath = "";
            if (myuser.m_olduser) {
                // Takes the text after the first "upload" in the video string and appends it to
                // the app files directory; for example, ".../upload/v/1.mp4" gives filesDir +
                // "/v/1.mp4".
                filepath = getBaseContext().getFilesDir() + vdata.getVideo().split("upload")[1];
            } else {
                // Builds the cache path, book id, "_" and the video name; for example, book 12 and
                // "a.mp4" give "12_a.mp4" under the cache path.
                filepath = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + vdata.getVideo();
            }
            File file = new File(filepath);
            if (file.exists()) {
                videoView.setVideoPath(file.getPath());
            } else {
                if (myuser.m_olduser) {
                    // Streams and downloads the Qn URL when it is present, otherwise the plain
                    // video URL, saving either to the path checked above so the next open plays
                    // locally.
                    if (vdata.getQn() != null) {
                        videoView.setVideoPath(vdata.getQn().getVideo().getUrl());
                        downloadFile(vdata.getQn().getVideo().getUrl(), getBaseContext().getFilesDir() + vdata.getVideo().split("upload")[1]);
                    } else {
                        videoView.setVideoPath(vdata.getVideo());
                        // 存到本地
                        downloadFile(vdata.getVideo(), getBaseContext().getFilesDir() + vdata.getVideo().split("upload")[1]);
                    }
                } else {
                    // The proxied address is the media URL with the video name appended as the
                    // filename parameter.
                    String url = MyApplication.getProxy().getProxyUrl(vdata.mediaurl + "&filename=" + vdata.getVideo());
                    videoView.setVideoPath(url);
                }
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Starts playback as soon as a source is prepared, including after the switch
                    // to the downloaded file.
                    mediaPlayer.start();
                }
            });
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    /**
     * 下载素材文件
     */
    private void downloadFile(String url, String filename) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filename);
        Log.e("setSaveFilePath", "onSuccess==" + filename);
        params.setCancelFast(true);
        // With auto-rename off, the saved file keeps the exact path that onCreate checks on the
        // next open.
        params.setAutoRename(false); //不自动为文件命名
        params.setAutoResume(true); //自动断点续传开启
        // Pool of 2 threads, which end once idle.
        PriorityExecutor pr = new PriorityExecutor(2, true);
        pr.getThreadPoolExecutor().allowCoreThreadTimeOut(true);
        params.setExecutor(pr); //执行线程池的执行策略
        download = x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                // Reads the current position before switching to the downloaded file and seeks
                // back to it, so playback continues from the same spot.
                int position = videoView.getCurrentPosition();
                videoView.setVideoPath(result.getPath());
                videoView.seekTo(position);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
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
            public void onLoading(long total, long current,
                                  boolean isDownloading) {
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pausePosition = 0;
        if (download != null) {
            // Stops the transfer so no callback runs against the video view after the screen is
            // gone.
            download.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            // The position is saved only while playing; a paused view keeps the earlier value.
            pausePosition = videoView.getCurrentPosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("resume", "resume+++++");
        if (videoView != null) {
            // Positions of 1000 ms or less are not restored; for example, a pause at 800 ms makes
            // no seek.
            if (pausePosition > 1000) {
                videoView.seekTo(pausePosition);
            }
        }
    }
}
