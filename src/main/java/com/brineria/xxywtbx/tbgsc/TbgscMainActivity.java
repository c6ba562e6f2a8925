/*
 * Shows a poem passed in as JSON, one row per line, and lets the reader hide lines, recite a line
 * into the microphone and have the take checked by speech recognition. onCreate parses the extras
 * into msgBean, splits the lyric into LyricObj rows and downloads the poem audio to a local file
 * when it is missing; play_iv later plays that file or streams it. Tapping a row's record icon
 * records an AMR take that ends on the fourth timer tick or on a second tap, plays it back and
 * sends it to stt; sttHandler compares the recognized text with the line and marks the row right
 * or wrong. now_recording_index, now_playing_record_index, yin_type and if_show_tishi are shared
 * by the click handlers, the recorder callbacks and the adapter, which redraws every row from them
 * on each notifyDataSetChanged.
 */
package com.brineria.xxywtbx.tbgsc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.view.ListViewForScrollView;
import com.brineria.xxywtbx.word.EasyTimer;
import com.brineria.xxywtbx.word.Stt;
import com.water.amraudiorecorder.AMRAudioRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ContentView and ViewInject are xUtils view-injection annotations, naming the layout for this
 * screen and the view id each annotated field receives.
 */
@ContentView(R.layout.activity_tbgsc_main)
public class TbgscMainActivity extends BaseActivity{
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.author_tv)
    TextView author_tv;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    @ViewInject(R.id.bt1)
    private  Button bt1;
    @ViewInject(R.id.bt2)
    private  Button bt2;
    @ViewInject(R.id.bt3)
    private  Button bt3;
    @ViewInject(R.id.bt4)
    private  Button bt4;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    /**
     * The parsed poem; it stays null when the extras carry no tbsc string, and then no rows or
     * adapter are built.
     */
    private TbgscObj.MsgBean msgBean;
    /**
     * File path of the most recent take, set whenever a take stops; play_ib replays it whichever
     * row it came from.
     */
    private String audio_path;
    private ListViewAdapter listViewAdapter;
    private ArrayList<LyricObj> lyricObjs;
    /**
     * Which rows are hidden for recitation: 0 none, 1 even-indexed rows (0, 2, 4...), 2
     * odd-indexed rows, 3 every row. bt1 to bt3 set it and getView reads it.
     */
    private int yin_type=0;
    private int now_recording_index=-1;//-1表示当前没有录音的句子
    /**
     * Row whose take is playing through mPlayer, or -1; it drives that row's iv2 icon and is reset
     * when playback completes or fails.
     */
    private int now_playing_record_index=-1;
    /**
     * True for three seconds after bt4 is tapped; while set, getView shows the original text under
     * each hidden row.
     */
    private boolean if_show_tishi=false;
    private AMRAudioRecorder mRecorder;
    /**
     * Number of timer ticks in the current take; resetRecording puts it back to 0 so each take
     * counts from zero.
     */
    private int mRecordTimeInterval;
    private EasyTimer mAudioTimeLabelUpdater;

    /**
     * mPlayer plays the reader's takes and is replaced for each one, while mPlayer2 plays the poem
     * audio and persists so play_iv can pause and resume it.
     */
    private MediaPlayer mPlayer;
    private MediaPlayer mPlayer2;
    /**
     * Read once when the activity is built; m_olduser picks between two storage layouts and two
     * audio sources in onCreate, play_iv and stt.
     */
    private final NewUserInfo myuser=MyApplication.m_User;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("同步古诗词");
        Bundle extras = getIntent().getExtras();
        // The poem arrives as a JSON string under the key tbsc and is mapped by fastjson onto
        // TbgscObj.MsgBean.
        String tbsc = extras.getString("tbsc");
        if(tbsc!=null&&tbsc.length()>0){
            msgBean = JSON.parseObject(tbsc, TbgscObj.MsgBean.class);
            if(msgBean!=null&&msgBean.getLyric()!=null){
                if(msgBean.getTitle()!=null)
                {
                    name_tv.setText(msgBean.getTitle());
                }
                if(msgBean.getAuthor()!=null)
                {
                    author_tv.setText(msgBean.getAuthor());
                }
                lyricObjs=new ArrayList<>();
                // Each CRLF-separated line becomes one row; for example "床前明月光，\r\n疑是地上霜。" gives
                // two rows, and a lyric without CRLF gives a single row.
                String[] split = msgBean.getLyric().split("\\r\\n");
                for (String lytri:split) {
                    LyricObj lyricObj=new LyricObj();
                    lyricObj.setContent(lytri);
                    lyricObjs.add(lyricObj);
                }
                if(lyricObjs!=null&&lyricObjs.size()>0) {
                    // The adapter is created only here; the button handlers and sttHandler use
                    // listViewAdapter and lyricObjs directly, so they rely on this having run.
                    listViewAdapter = new ListViewAdapter(this, lyricObjs);
                    listview.setAdapter(listViewAdapter);
                }
                if(msgBean.getAudio()!=null)
                {
                    // The local path must match the one play_iv checks: an old user gets
                    // <filesDir>/<audio>, any other user gets m_cachepath followed by the book id,
                    // an underscore and the audio name, such as 12_poem.mp3 for book 12.
                    String filePath="";
                    if(myuser.m_olduser)
                    {
                        filePath=getBaseContext().getFilesDir()+"/"+msgBean.getAudio();
                    }else {
                        filePath=MyApplication.m_cachepath+myuser.m_CurBookid + "_" + msgBean.getAudio();
                    }
                    File file=new File(filePath);
                    if(file!=null){
                        // A download runs only when the file is missing, so each poem's audio is
                        // fetched once and then played from disk.
                        if(!file.exists()){
                            //异步加载音频
                            if(myuser.m_olduser) {
                                // Old users take the URL from the nested qn audio object, other
                                // users the flat audiourl field, matching the two branches in
                                // play_iv.
                                downloadFile(msgBean.getQn().getAudio().getUrl(), filePath);
                            }else {
                                downloadFile(msgBean.audiourl,filePath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads audiourl into filepath with xUtils, showing a wait dialog that is dismissed when
     * the request succeeds or fails.
     */
    private void downloadFile(String audiourl,String filepath){
        dialog = showWaitDialog("数据加载中...",false,null);
        RequestParams params = new RequestParams(audiourl);
        params.setSaveFilePath(filepath);
        Log.e("setSaveFilePath","onSuccess=="+filepath);
        params.setCancelFast(true);
        // Auto-rename is off so the file lands at exactly filepath, which is the name onCreate and
        // play_iv test with exists(); auto-resume continues a partial file instead of starting
        // over.
        params.setAutoRename(false);
        params.setAutoResume(true);//设置是否在下载是自动断点续传
        params.setExecutor(new PriorityExecutor(2, true));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // dialog is the shared wait dialog field also used by stt, so whichever request
                // finishes dismisses the dialog last shown.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }//网络请求错误信息


            @Override
            public void onCancelled(CancelledException cex) {
                //用户手动停止任务时的回调方法
            }
            @Override
            public void onFinished() {
                //请求结束时的回调方法
            }
            @Override
            public void onWaiting() {
                //等待时的回调方法，此时请求任务已经添加到请求队列中等待执行。
            }
            @Override
            public void onStarted() {
                //任务开始执行的回调方法，主线程中执行
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //下载过程中不断被调用
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        // ImmersionBar fits the toolbar under the status bar, and keyboardEnable lets the layout
        // adjust when the soft keyboard opens.
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }
    @Override
    protected void setListener() {
        super.setListener();
        // Replays the most recent take through play(), the same player the row iv2 icons use.
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(audio_path);
            }
        });

        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old users need the nested qn audio object; the local file is tried first and the
                // remote URL is streamed only when it is absent.
                if(myuser.m_olduser) {
                    if (msgBean != null && msgBean.getQn() != null && msgBean.getQn().getAudio() != null) {
                        File file = new File(getBaseContext().getFilesDir()+"/"+msgBean.getAudio());
                        if (file != null && file.exists()) {
                            playAudio(file.getPath());
                        } else {
                            if (msgBean != null && msgBean.getQn() != null && msgBean.getQn().getAudio() != null) {
                                playAudio(msgBean.getQn().getAudio().getUrl());
                            }
                        }

                    }
                }else {
                    // Other users need both the audio name and audiourl; without either, the tap
                    // does nothing.
                    if (msgBean != null && !TextUtils.isEmpty(msgBean.getAudio())&& !TextUtils.isEmpty(msgBean.audiourl)) {
                        File file = new File(MyApplication.m_cachepath+myuser.m_CurBookid + "_" + msgBean.getAudio());
                        if (file != null && file.exists()) {
                            playAudio(file.getPath());
                        } else {
                            if (msgBean != null && !TextUtils.isEmpty(msgBean.getAudio())&& !TextUtils.isEmpty(msgBean.audiourl)) {
                                // The stream goes through the URL returned by
                                // MyApplication.getProxy().getProxyUrl, with the audio name
                                // appended to audiourl as a filename query parameter.
                                String proxyUrl = MyApplication.getProxy().getProxyUrl(msgBean.audiourl+"&filename="+msgBean.getAudio());
                                playAudio(proxyUrl);
                            }
                        }

                    }
                }
            }
        });

        // Toggles hiding of even-indexed rows: from any other mode it highlights bt1 and sets 1,
        // and a second tap while 1 turns hiding off with 0. Every switch clears all recognized
        // text, so earlier results vanish; if_right is kept, but getView ignores it while
        // record_content is null.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yin_type==1){
                    yin_type=0;
                    bt1.setBackgroundResource(R.drawable.bt_shape);
                }else {
                    bt1.setBackgroundResource(R.drawable.bt_shape6);
                    bt2.setBackgroundResource(R.drawable.bt_shape);
                    bt3.setBackgroundResource(R.drawable.bt_shape);
                    yin_type=1;
                }
                for (int i=0;i<lyricObjs.size();i++){
                    lyricObjs.get(i).setRecord_content(null);
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        // Same toggle as bt1 for odd-indexed rows, using mode 2 and highlighting bt2 alone.
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yin_type==2){
                    yin_type=0;
                    bt2.setBackgroundResource(R.drawable.bt_shape);
                }else {
                    bt1.setBackgroundResource(R.drawable.bt_shape);
                    bt2.setBackgroundResource(R.drawable.bt_shape6);
                    bt3.setBackgroundResource(R.drawable.bt_shape);
                    yin_type=2;
                }
                for (int i=0;i<lyricObjs.size();i++){
                    lyricObjs.get(i).setRecord_content(null);
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        // Same toggle for hiding every row, using mode 3 and highlighting bt3 alone.
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yin_type==3){
                    yin_type=0;
                    bt3.setBackgroundResource(R.drawable.bt_shape);
                }else {
                    bt1.setBackgroundResource(R.drawable.bt_shape);
                    bt2.setBackgroundResource(R.drawable.bt_shape);
                    bt3.setBackgroundResource(R.drawable.bt_shape6);
                    yin_type=3;
                }
                for (int i=0;i<lyricObjs.size();i++){
                    lyricObjs.get(i).setRecord_content(null);
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        // Reveals the hidden lines, then hides them again after three seconds. Each tap posts its
        // own reset, so after quick repeated taps the first reset already ends the reveal.
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if_show_tishi=true;
                listViewAdapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if_show_tishi=false;
                        listViewAdapter.notifyDataSetChanged();
                    }
                }, 3*1000);

            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen; onDestroy then releases the recorder and both players.
                finish();
            }
        });


    }

    /**
     * Starts or stops a take for the row in now_recording_index once RECORD_AUDIO is granted. With
     * no recorder it starts one; with a running recorder it stops it; a recorder that exists but
     * is not recording is left alone. Denial only shows a toast.
     */
    public void record() {
        requestPermission(1, new AndroidBasePermissionListener() {
            @Override
            public void permissionResult(int requestCode, int[] grantResults) {
                if (requestCode == 1) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if(mRecorder==null){
                            // A millisecond timestamp names each take, so successive takes get
                            // distinct files in the ywrecorder folder.
                            String fileName = new Date().getTime()+".amr";
                            // Clears any leftover timer and tick count before the new take so the
                            // four-tick limit is counted from this take.
                            resetRecording();
                            String rootDir = MyApplication.getInstance().getFilesDir().getAbsolutePath();
                            String saveUrl = rootDir+"/ywrecorder/";
                            File file = new File(saveUrl);
                            if(!file.exists()){
                                file.mkdirs();
                            }
                            mRecorder = new AMRAudioRecorder(saveUrl, fileName);

                            mRecorder.start();
                            mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                                @Override
                                public void execute() {
                                    mRecordTimeInterval++;
                                    // 录满4秒自动结束录音并识别
                                    if (mRecordTimeInterval == 4 && mRecorder.isRecording()) {
                                        // The timer is stopped before the recorder so no further
                                        // tick arrives, then the finished file path is read from
                                        // the recorder.
                                        mAudioTimeLabelUpdater.stop();
                                        mRecorder.stop();
                                        audio_path=mRecorder.getAudioFilePath();

                                        // Playback is marked on the row that was recorded, so its
                                        // iv2 icon shows the playing state while the take is
                                        // played back.
                                        now_playing_record_index = now_recording_index;
                                        play(audio_path);

                                        File file=new File(audio_path);

                                        // Storing the path on the row lets its iv2 icon replay
                                        // this take later.
                                        lyricObjs.get(now_recording_index).setRecorde_path(audio_path);
                                        stt(file,lyricObjs.get(now_recording_index).getContent());
                                        // resetRecording nulls mRecorder so the next tap starts a
                                        // new take; now_recording_index is left set because
                                        // sttHandler reads it when the result comes back.
                                        resetRecording();
                                    }
                                }
                            });
                        }else if(mRecorder.isRecording()){
                            // A tap during a take stops it early and then follows the same steps
                            // as the automatic stop.
                            mAudioTimeLabelUpdater.stop();
                            mRecorder.stop();
                            audio_path=mRecorder.getAudioFilePath();

                            now_playing_record_index = now_recording_index;
                            play(audio_path);
                            File file=new File(audio_path);

                            lyricObjs.get(now_recording_index).setRecorde_path(audio_path);
                            stt(file,lyricObjs.get(now_recording_index).getContent());

                            resetRecording();
                        }

                    } else {
                        Toast.makeText(TbgscMainActivity.this, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, Manifest.permission.RECORD_AUDIO);
    }
    /**
     * Stops and drops the timer and the recorder and zeroes the tick count; both fields are
     * null-checked, so it can be called whether or not a take exists.
     */
    private void resetRecording() {
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.stop();
            mAudioTimeLabelUpdater = null;
        }
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        mRecordTimeInterval = 0;
    }
    /**
     * Releases the previous take's player, then creates a new MediaPlayer and prepares it
     * synchronously. An error is printed and clears the playing row, so its icon does not stay on.
     */
    private void play(String path) {
        // Releasing the previous player first means at most one take plays at a time.
        if(mPlayer!=null){
            mPlayer.release();
        }
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setDataSource(path);
            // prepare() is synchronous and blocks the UI thread until the file is ready, which
            // keeps a short local take simple.
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    listViewAdapter.notifyDataSetChanged();
                }
            });
            player.start();
            // On completion the playing row is cleared and the list redrawn, so its icon returns
            // to the idle image.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    now_playing_record_index =-1;
                    listViewAdapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            now_playing_record_index =-1;
        }
    }
    /**
     * mPlayer2 is created once, using the first path given, and starts once prepared in the
     * background. Later calls ignore path and only pause or resume that player, switching the icon
     * to match. A player that fails is released and dropped, so the next call starts over.
     */
    private void playAudio(String path){
        // 如果当前播放器为空
        if (mPlayer2 == null) {
            mPlayer2 = new MediaPlayer();
            try {
                mPlayer2.setDataSource(path); // 根据音频文件路径设置播放源

                // 为播放器增加准备播放监听器
                mPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start(); // 开始播放音频
                        // 设置播放按钮为“停止”
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mPlayer2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mp.release();
                        mPlayer2 = null;
                        play_iv.setImageResource(R.mipmap.role_hf0);
                        return true;
                    }
                });
                // prepareAsync returns at once; playback begins in onPrepared, and failures arrive
                // in the error listener, which drops the player.
                mPlayer2.prepareAsync();

                // 为播放器增加播放完成监听器
                mPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 设置播放按钮为“播放”
                        play_iv.setImageResource(R.mipmap.role_hf0);

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                mPlayer2.release();
                mPlayer2 = null;
            }
        } else {
            // 如果播放器已经正在播放
                if (mPlayer2.isPlaying()) {
                // 先暂停播放
                mPlayer2.pause();
                play_iv.setImageResource(R.mipmap.role_hf0); // 设置播放按钮为“播放”
            } else {
                mPlayer2.start(); // 开始播放
                play_iv.setImageResource(R.mipmap.icon_play); // 设置按钮为“暂停”
            }
        }
    }

    /**
     * Sends a take and its expected line for recognition; both the old-user multipart request and
     * the audioasr call report back through sttHandler.
     */
    public void stt(File file,String text){
        // The wait dialog stays up until sttHandler receives any reply, since it dismisses the
        // dialog first.
        dialog = showWaitDialog("识别中...", true, null);
        if(myuser.m_olduser) {
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri("http://api.example/index.php/api/stt4");
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", text);
            params.addBodyParameter("format", "amr");
            AsyncHttpPost.getInstance(sttHandler).stt(this,params);
        }else {

            AsyncHttpPost.getInstance(sttHandler).audioasr(file,text);

        }

    }
    /**
     * Runs on the main looper so the rows and adapter are updated on the UI thread. Every branch
     * writes its result to the row in now_recording_index, then sets it to -1 and redraws, which
     * frees the row's record icon.
     */
    Handler sttHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            dialog.dismiss();
            // Replies with what 4 carry an Stt object whose out_text is the recognized sentence.
            if (msg.what == 4) {
                Stt obj = (Stt) msg.obj;
                if(obj!=null&&obj.getOut_text()!=null){
                    lyricObjs.get(now_recording_index).setRecord_content(obj.getOut_text());
                    // Full-width commas and periods are stripped from both sides before comparing,
                    // so "床前明月光" matches the line "床前明月光，" and the row is marked right; any other
                    // difference marks it wrong.
                    if(lyricObjs.get(now_recording_index).getRecord_content().replaceAll("，","").replaceAll("。","").equals(lyricObjs.get(now_recording_index).getContent().replaceAll("，","").replaceAll("。",""))){
                        lyricObjs.get(now_recording_index).setIf_right(true);
                        playRightAudio();
                    }else {
                        lyricObjs.get(now_recording_index).setIf_right(false);
                        playErrorAudio();
                    }
                }else {//如果录音转文字失败，则将正确文字显示出来
                    // With no recognized text, the row shows the correct line and counts as right,
                    // so the reader is not marked wrong for a recognition failure.
                    lyricObjs.get(now_recording_index).setRecord_content(lyricObjs.get(now_recording_index).getContent());
                    lyricObjs.get(now_recording_index).setIf_right(true);
                    playRightAudio();
                }
                now_recording_index =-1;
                listViewAdapter.notifyDataSetChanged();
            }else if (msg.what == AsyncHttpPost.HTTP_FUNC_ASR) {
                // Replies with HTTP_FUNC_ASR carry a JSONArray whose fourth element, index 3,
                // holds the recognized text; a missing array or element leaves text empty and
                // falls to the fallback below.
                JSONArray jsonArray = (JSONArray)msg.obj;
                String text="";
                if(jsonArray!=null){
                    String jsonString0 = jsonArray.optString(0, "");
                    text=jsonArray.optString(3, "");//识别出来的文字
                }
                if(!TextUtils.isEmpty(text)){
                    lyricObjs.get(now_recording_index).setRecord_content(text);
                    if(lyricObjs.get(now_recording_index).getRecord_content().replaceAll("，","").replaceAll("。","").equals(lyricObjs.get(now_recording_index).getContent().replaceAll("，","").replaceAll("。",""))){
                        lyricObjs.get(now_recording_index).setIf_right(true);
                        playRightAudio();
                    }else {
                        lyricObjs.get(now_recording_index).setIf_right(false);
                        playErrorAudio();
                    }
                }else {//如果录音转文字失败，则将正确文字显示出来
                    lyricObjs.get(now_recording_index).setRecord_content(lyricObjs.get(now_recording_index).getContent());
                    lyricObjs.get(now_recording_index).setIf_right(true);
                    playRightAudio();
                }
                now_recording_index =-1;
                listViewAdapter.notifyDataSetChanged();
            }
            else {//如果录音转文字失败，则将正确文字显示出来
                // Any other what code is treated as a failed recognition and handled as the
                // fallback above.
                lyricObjs.get(now_recording_index).setRecord_content(lyricObjs.get(now_recording_index).getContent());
                lyricObjs.get(now_recording_index).setIf_right(true);
                playRightAudio();
                now_recording_index =-1;
                listViewAdapter.notifyDataSetChanged();
            }

        }
    };
    /**
     * View holder kept in each row view's tag so recycled rows skip the findViewById lookups.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public LinearLayout ll;
        public LinearLayout record_ll;
        public ImageView iv1;
        public ImageView iv2;
        public TextViewTag(TextView textView, TextView textView2,LinearLayout ll,
                           LinearLayout record_ll,ImageView iv1,ImageView iv2) {
            this.textView = textView;
            this.textView2=textView2;
            this.ll=ll;
            this.record_ll=record_ll;
            this.iv1=iv1;
            this.iv2=iv2;
        }
    }
    /**
     * Builds each row from its LyricObj and the activity-wide state: which line is hidden for the
     * current yin_type, the record and playback icons, and the right or wrong result.
     */
    private class ListViewAdapter  extends SimpleBaseAdapter<LyricObj>{

        public ListViewAdapter(Context context, ArrayList<LyricObj> datas) {
            super(context, datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TextViewTag holder;
            // ListView hands back recycled views, so every branch below sets visibility,
            // background and text explicitly to avoid carrying state over from another row.
            if(convertView==null) {
                convertView = layoutInflater.inflate(R.layout.tbgsc_main_list_item,parent,false);
                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                LinearLayout ll = convertView.findViewById(R.id.ll);
                LinearLayout record_ll = convertView.findViewById(R.id.record_ll);
                ImageView iv1 = convertView.findViewById(R.id.iv1);
                ImageView iv2 = convertView.findViewById(R.id.iv2);
                holder = new TextViewTag(textView,textView2,ll,record_ll,iv1,iv2);
                convertView.setTag(holder);
            }else {
                holder = (TextViewTag) convertView.getTag();
            }
            final LyricObj lyo = datas.get(position);
            // Rows with empty content skip all binding and come back as the view was passed in.
            if(lyo!=null&& lyo.getContent() !=null&& lyo.getContent().length()>0){
                final String yin;
                yin=lyo.getContent();
                holder.textView2.setText(yin);
                // The record icon shows the active image only on the row being recorded or
                // awaiting recognition, and the playback icon only on the row whose take is
                // playing.
                if(now_recording_index==position){
                    holder.iv1.setImageResource(R.mipmap.icon_play);
                }else {
                    holder.iv1.setImageResource(R.mipmap.role_record0);
                }
                if(now_playing_record_index==position){
                    holder.iv2.setImageResource(R.mipmap.icon_play);
                }else {
                    holder.iv2.setImageResource(R.mipmap.role_hf0);
                }

                // In each hiding mode a hidden row shows the record controls and a highlighted
                // background, while a visible row shows the plain line with no background.
                if(yin_type==1)
                {
                    if(position%2==0) {
                        holder.record_ll.setVisibility(View.VISIBLE);
                        holder.ll.setBackgroundResource(R.drawable.bt_shape2);
                        if(lyo.getRecord_content()!=null&&!lyo.getRecord_content().equals("")) {
                            // Shows the recognized text with its last character replaced by the
                            // line's last character; for example "床前明月光。" against the line
                            // "床前明月光，" becomes "床前明月光，".
                            String content =lyo.getRecord_content().substring(0,lyo.getRecord_content().length()-1)+ yin.substring(yin.length()-1,yin.length());

                            holder.textView.setText(content);
                        }else {
                            // Builds one star per character except the last, then keeps the line's
                            // final character; "床前明月光，" has length 6, so the loop adds 4 stars to
                            // the first one, giving "★★★★★，".
                            String content="★";
                            for (int i=0;i<yin.length()-2;i++){
                                content+="★";
                            }
                            content+= yin.substring(yin.length()-1,yin.length());
                            holder.textView.setText(content);
                        }
                    }else {
                        holder.textView.setText(yin);
                        holder.ll.setBackground(null);
                        holder.record_ll.setVisibility(View.GONE);
                    }
                }else if(yin_type==2)
                {
                    // Mode 2 mirrors mode 1 with the test inverted, hiding odd-indexed rows.
                    if(position%2!=0) {
                        holder.ll.setBackgroundResource(R.drawable.bt_shape2);
                        holder.record_ll.setVisibility(View.VISIBLE);
                        if(lyo.getRecord_content()!=null&&!lyo.getRecord_content().equals("")) {
                            String content = lyo.getRecord_content().substring(0,lyo.getRecord_content().length()-1)+ yin.substring(yin.length()-1,yin.length());
                            holder.textView.setText(content);
                        }else {
                            String content="★";
                            for (int i=0;i<yin.length()-2;i++){
                                content+="★";
                            }
                            content+= yin.substring(yin.length()-1,yin.length());
                            holder.textView.setText(content);
                        }
                    }else {
                        holder.textView.setText(yin);
                        holder.record_ll.setVisibility(View.GONE);
                        holder.ll.setBackground(null);
                    }
                }else if(yin_type==3)
                {
                    // Mode 3 hides every row without any parity test.
                    holder.record_ll.setVisibility(View.VISIBLE);
                    holder.ll.setBackgroundResource(R.drawable.bt_shape2);
                    if(lyo.getRecord_content()!=null&&!lyo.getRecord_content().equals("")) {
                        String content =lyo.getRecord_content().substring(0,lyo.getRecord_content().length()-1)+ yin.substring(yin.length()-1,yin.length());
                        holder.textView.setText(content);
                    }else {
                        String content="★";
                        for (int i=0;i<yin.length()-2;i++){
                            content+="★";
                        }
                        content+= yin.substring(yin.length()-1,yin.length());
                        holder.textView.setText(content);
                    }
                }
                else
                {
                    // Mode 0 shows every line plainly, with the record controls hidden.
                    holder.record_ll.setVisibility(View.GONE);
                    holder.textView.setText(yin);
                    holder.ll.setBackground(null);
                }
                holder.iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row index is set before record() because the permission callback and
                        // sttHandler read it to know which line is being recorded. The old result
                        // is cleared so the row goes back to its placeholder. While a take runs, the
                        // tap only stops it, and the take stays on its own row.
                        if(mRecorder==null){
                            now_recording_index =position;
                            lyricObjs.get(position).setRecord_content(null);
                        }
                        record();
                        // The refresh shows the active record icon on the chosen row straight
                        // away, before the permission result arrives.
                        listViewAdapter.notifyDataSetChanged();

                    }
                });
                holder.iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replay works only on rows that already have a stored take; play()
                        // replaces any take already playing.
                        if(lyo.getRecorde_path()!=null){
                            now_playing_record_index =position;
                            play(lyo.getRecorde_path());
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Applied after the masking block, so a recognized result overrides the background
                // set above: green-style bt_shape4 when right, bt_shape5 and the original text
                // shown when wrong.
                if(lyo.getRecord_content()!=null) {
                    if(lyo.isIf_right()!=null&&lyo.isIf_right()) {//如果记录正确
                        holder.ll.setBackgroundResource(R.drawable.bt_shape4);
                        holder.textView2.setVisibility(View.GONE);
                    }else if(lyo.isIf_right()!=null&&!lyo.isIf_right())//如果记录错误
                    {
                        holder.ll.setBackgroundResource(R.drawable.bt_shape5);
                        holder.textView2.setVisibility(View.VISIBLE);
                    }else  {//如果没有记录
                        holder.textView2.setVisibility(View.GONE);
                    }
                }else {
                    holder.textView2.setVisibility(View.GONE);
                }
                // The hint reveal uses the same parity rules as the masking, so only the rows
                // hidden in the current mode show their original text.
                if(if_show_tishi){
                    if(yin_type==1) {
                        if (position % 2 == 0) {
                            holder.textView2.setVisibility(View.VISIBLE);
                        }
                    }else if(yin_type==2){
                        if (position % 2 != 0) {
                            holder.textView2.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(yin_type==3){
                        holder.textView2.setVisibility(View.VISIBLE);
                    }
                }

            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since rows are never reordered or removed after
            // onCreate.
            return position;
        }
    }
    /**
     * Releases any recording in progress, the lyric audio and the take's player when the screen
     * goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resetRecording stops the timer before the recorder, so no tick runs against a released
        // recorder; a take cut short here is never sent for recognition.
        resetRecording();
        if(mPlayer2!=null){
            mPlayer2.release();
        }
        if(mPlayer!=null){
            mPlayer.release();
        }

    }
}
