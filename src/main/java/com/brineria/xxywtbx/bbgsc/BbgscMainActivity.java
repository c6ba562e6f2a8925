/*
 * Shows one poem passed in as JSON, splits its lyric into one row per clause, and lets the user
 * recite rows aloud and have them checked by speech recognition. onCreate parses the poem, builds
 * the LyricObj rows and downloads the full recitation audio when no local copy exists, while
 * setListener wires the buttons. A tap on a row's record icon sets now_recording_index and calls
 * record(), which starts an AMR recording that ends on a second tap or on the fourth timer
 * callback. The finished file is played back, stored on the row and sent to stt(), whose reply
 * reaches sttHandler, which compares the recognised text with the row and marks it right or wrong.
 * yin_type and if_show_tishi then decide in getView which rows are masked with stars and when the
 * original text shows.
 */
package com.brineria.xxywtbx.bbgsc;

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
import com.brineria.xxywtbx.tbgsc.LyricObj;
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

@ContentView(R.layout.activity_bbgsc_main)
public class BbgscMainActivity extends BaseActivity {
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    @ViewInject(R.id.author_tv)
    TextView author_tv;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.bt2)
    private Button bt2;
    @ViewInject(R.id.bt3)
    private Button bt3;
    @ViewInject(R.id.bt4)
    private Button bt4;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;

    @ViewInject(R.id.note_tv)
    private TextView note_tv;
    @ViewInject(R.id.tran_tv)
    private TextView tran_tv;
    /**
     * The parsed poem; it stays null when the intent carries no JSON, which is why the play_iv
     * handler checks it before use.
     */
    private BbgscObj.MsgBean msgBean;
    /**
     * Masking mode: 0 shows every row, 1 masks even rows, 2 masks odd rows and 3 masks all rows;
     * bt1 to bt3 set it, and tapping the active button again returns it to 0.
     */
    private int yin_type = 0;
    /**
     * Path of the last finished recording; play_ib replays it through play().
     */
    private String audio_path;
    /**
     * Counts timer callbacks since the current recording started; resetRecording sets it back to
     * 0, and reaching 4 ends the recording.
     */
    private int mRecordTimeInterval;
    private EasyTimer mAudioTimeLabelUpdater;
    /**
     * Non-null only while a recording is under way; record() uses a null recorder to tell a start
     * request from a stop request.
     */
    private AMRAudioRecorder mRecorder;
    /**
     * Row being recorded or waiting for its recognition result, or -1 for none; getView shows that
     * row's record icon in its active state.
     */
    private int now_recording_index = -1;
    /**
     * Row whose recording is playing through mPlayer, or -1; completion or a failed start resets
     * it so the row's play icon returns to idle.
     */
    private int now_playing_record_index = -1;
    private MediaPlayer mPlayer;
    /**
     * mPlayer plays short row recordings and is recreated on each call, while mPlayer2 holds the
     * full recitation and is kept between taps.
     */
    private MediaPlayer mPlayer2;
    /**
     * One entry per clause of the lyric; it stays null when the poem has no lyric, and then no
     * adapter is set on the list.
     */
    private ArrayList<LyricObj> lyricObjs;
    private ListViewAdapter listViewAdapter;//列表的数据适配器
    /**
     * True for three seconds after a bt4 tap; while it is set, getView shows the original text
     * under the masked rows.
     */
    private boolean if_show_tishi = false;
    @ViewInject(R.id.trans_ll)
    LinearLayout trans_ll;
    @ViewInject(R.id.note_ll)
    LinearLayout note_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("必备古诗词");
        Bundle bundle = this.getIntent().getExtras();
        // The poem arrives as a JSON string under the "bbsc" key; an empty or missing string
        // leaves the screen with no rows.
        String json = bundle.getString("bbsc");
        if (json != null && json.length() > 0) {
            msgBean = JSON.parseObject(json, BbgscObj.MsgBean.class);
            // Everything below needs a lyric; without one, lyricObjs stays null, so the adapter
            // check further down skips the list.
            if (msgBean != null && msgBean.getLyric() != null) {
                if (msgBean.getTitle() != null)
                    name_tv.setText(msgBean.getTitle());
                if (msgBean.getAuthor() != null)
                    author_tv.setText(msgBean.getAuthor());
                // The note and translation panels are made visible only when the poem has that
                // text; otherwise they keep the layout's own visibility.
                if (msgBean.getNote() != null) {
                    note_ll.setVisibility(View.VISIBLE);
                    note_tv.setText(msgBean.getNote());
                }
                if (msgBean.getTranslation() != null) {
                    trans_ll.setVisibility(View.VISIBLE);
                    tran_tv.setText(msgBean.getTranslation());
                }
                lyricObjs = new ArrayList<>();
                // A line break goes after every full-width comma, so each clause keeps its
                // trailing punctuation; for example "A，B。\r\nC，D。" becomes the rows "A，", "B。",
                // "C，" and "D。".
                msgBean.setLyric(msgBean.getLyric().replaceAll("，", "，\r\n"));
                // The split uses the regex \r\n, so a lyric whose lines are broken by a bare \n
                // keeps those lines together in one row.
                String[] ss = msgBean.getLyric().split("\\r\\n");
                for (String s : ss) {
                    LyricObj lyricObj = new LyricObj();
                    lyricObj.setContent(s);
                    lyricObjs.add(lyricObj);
                }

                // The local file name depends on the user type: old users keep the file in the app
                // files directory under the audio name, while others use the cache path with the
                // current book id in front, so equal names from different books stay apart.
                if (msgBean.getAudio() != null) {
                    String path;
                    if (myuser.m_olduser)
                        path = getBaseContext().getFilesDir() + "/" + msgBean.getAudio();
                    else
                        path = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + msgBean.getAudio();
                    File file = new File(path);
                    // The download starts only when the file is missing; the file is not read
                    // here, because play_iv picks between the local copy and the remote source at
                    // tap time.
                    if (!file.exists()) {
                        if (myuser.m_olduser)
                            downloadFile(msgBean.getQn().getAudio().getUrl(), path);
                        else
                            downloadFile(msgBean.audiourl, path);
                    }
                }
            }
        }
        if (lyricObjs != null && lyricObjs.size() > 0) {
            listViewAdapter = new ListViewAdapter(BbgscMainActivity.this, lyricObjs);
            listview.setAdapter(listViewAdapter);
        }
    }
    /**
     * Set when the activity object is created, before onCreate runs, from the application's static
     * user; onCreate, play_iv and stt all branch on its m_olduser flag.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    /**
     * Shows a wait dialog and downloads url straight into file_path, so onCreate's existence check
     * finds the file on the next visit; success and error both dismiss the dialog.
     */
    private void downloadFile(String url, final String file_path) {
        dialog = showWaitDialog( "数据加载中...", false, null);

        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(file_path);
        Log.e("setSaveFilePath", "onSuccess==" + file_path);
        requestParams.setCancelFast(true);
        // Turning auto-rename off keeps the exact target name that onCreate and play_iv look for,
        // and auto-resume lets a partly written file continue instead of starting again.
        requestParams.setAutoRename(false);
        requestParams.setAutoResume(true);
        requestParams.setExecutor(new PriorityExecutor(2, true));

        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File o) {
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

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
            public void onLoading(long total, long current, boolean b) {

            }
        });


    }


    @Override
    protected void initImmersionBar() {
        //设置共同沉浸式样式
        com.gyf.immersionbar.ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Replays the most recent finished recording, the same file that play() started when the
        // recording stopped.
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(audio_path);
            }
        });
        // Plays the full recitation: the cached local file when it exists, and otherwise the
        // remote source, taken from the qn audio URL for old users or passed through the
        // application proxy for others.
        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myuser.m_olduser) {
                    if (msgBean != null && msgBean.getQn() != null && msgBean.getQn().getAudio() != null) {
                        File file = new File(getBaseContext().getFilesDir() + "/" + msgBean.getAudio());
                        if (file.exists()) {
                            playAudio(file.getPath());
                        } else {
                            playAudio(msgBean.getQn().getAudio().getUrl());
                        }
                    }
                } else {
                    // For newer users both the audio name and audiourl must be present, because
                    // one builds the cache file name and the other the remote address.
                    if(msgBean!=null&&!TextUtils.isEmpty(msgBean.getAudio())&&!TextUtils.isEmpty(msgBean.audiourl)){
                        File file = new File(MyApplication.m_cachepath + myuser.m_CurBookid + "_" + msgBean.getAudio());
                        if (file.exists()) {
                            playAudio(file.getPath());
                        } else {
                            // The audio name is appended with "&", so audiourl must already carry
                            // a query string; for example "...?id=7" with "p.mp3" gives
                            // "...?id=7&filename=p.mp3".
                            String url =  MyApplication.getProxy().getProxyUrl(  msgBean.audiourl + "&filename=" + msgBean.getAudio());

                            playAudio(url);
                        }
                    }

                }
            }
        });
        // bt1 to bt3 work as a radio group that can also be cleared: tapping the active button
        // resets it, and tapping another selects that mode and resets the other two backgrounds.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yin_type == 1) {
                    yin_type = 0;
                    bt1.setBackgroundResource(R.drawable.bt_shape);
                } else {
                    bt1.setBackgroundResource(R.drawable.bt_shape6);
                    bt2.setBackgroundResource(R.drawable.bt_shape);
                    bt3.setBackgroundResource(R.drawable.bt_shape);
                    yin_type = 1;
                }
                // Any mode change clears every row's recognised text, which also drops the right
                // and wrong colouring, because getView colours only rows with record content.
                for (int i = 0; i < lyricObjs.size(); i++) {
                    lyricObjs.get(i).setRecord_content(null);
                }
                listViewAdapter.notifyDataSetChanged();

            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yin_type == 2) {
                    yin_type = 0;
                    bt2.setBackgroundResource(R.drawable.bt_shape);
                } else {
                    bt1.setBackgroundResource(R.drawable.bt_shape);
                    bt2.setBackgroundResource(R.drawable.bt_shape6);
                    bt3.setBackgroundResource(R.drawable.bt_shape);
                    yin_type = 2;
                }
                for (int i = 0; i < lyricObjs.size(); i++) {
                    lyricObjs.get(i).setRecord_content(null);
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yin_type == 3) {
                    yin_type = 0;
                    bt3.setBackgroundResource(R.drawable.bt_shape);
                } else {
                    bt1.setBackgroundResource(R.drawable.bt_shape);
                    bt2.setBackgroundResource(R.drawable.bt_shape);
                    bt3.setBackgroundResource(R.drawable.bt_shape6);
                    yin_type = 3;
                }
                for (int i = 0; i < lyricObjs.size(); i++) {
                    lyricObjs.get(i).setRecord_content(null);
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        // bt4 is not part of the mode group; it only shows the hint text for three seconds.
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if_show_tishi = true;
                listViewAdapter.notifyDataSetChanged();
                // The Handler is created on the main thread inside a click, so the reset runs on
                // the main looper; each tap schedules its own reset, so the first one ends the
                // hint three seconds after the first tap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if_show_tishi = false;
                        listViewAdapter.notifyDataSetChanged();
                    }
                }, 3000);

            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Asks for RECORD_AUDIO on every call; once it is granted, the call starts a recording when
     * none exists, or else stops the running one and sends it for recognition.
     */
    public void record() {
        requestPermission(1, new AndroidBasePermissionListener() {
            @Override
            public void permissionResult(int requestCode, int[] grantResults) {
                if (requestCode == 1) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (mRecorder == null) {
                            // The file is named after the current time in milliseconds, so each
                            // recording gets a new file in the ywrecorder folder.
                            String mFilename = new Date().getTime() + ".amr";
                            // Clears any leftover timer and sets the counter to zero before the
                            // new recording starts counting.
                            resetRecording();

                            String dirPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/ywrecorder/";
                            File file = new File(dirPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            mRecorder = new AMRAudioRecorder(dirPath, mFilename);
                            mRecorder.start();
                            // The callback adds one on each period, and on the fourth one with the
                            // recorder still running it ends the recording in the same way a
                            // second tap does.
                            mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                                @Override
                                public void execute() {
                                    mRecordTimeInterval++;
                                    if (mRecordTimeInterval == 4 && mRecorder.isRecording()) {
                                        mAudioTimeLabelUpdater.stop();
                                        mRecorder.stop();
                                        audio_path = mRecorder.getAudioFilePath();
                                        // The finished row becomes the playing row, so its play
                                        // icon lights up while the automatic playback runs.
                                        now_playing_record_index = now_recording_index;
                                        play(audio_path);
                                        File file = new File(audio_path);
                                        lyricObjs.get(now_recording_index).setRecorde_path(audio_path);
                                        // The row text is sent with the file; the reply is matched
                                        // back to the row through now_recording_index, which stays
                                        // set until sttHandler clears it.
                                        stt(file, lyricObjs.get(now_recording_index).getContent());
                                        // Drops the recorder and timer, so the next tap on a
                                        // record icon starts a fresh recording.
                                        resetRecording();
                                    }
                                }
                            });
                        } else {
                            // A tap while recording ends it early, following the same steps as the
                            // timer path.
                            if (mRecorder.isRecording()) {
                                mAudioTimeLabelUpdater.stop();
                                mRecorder.stop();
                                audio_path = mRecorder.getAudioFilePath();
                                now_playing_record_index = now_recording_index;
                                play(audio_path);
                                File file = new File(audio_path);
                                lyricObjs.get(now_recording_index).setRecorde_path(audio_path);
                                stt(file, lyricObjs.get(now_recording_index).getContent());
                                resetRecording();
                            }
                        }


                    } else {
                        Toast.makeText(BbgscMainActivity.this, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Stops and drops the timer and the recorder and sets the counter to zero; every step is
     * guarded by a null check, so it can run with nothing active, as onDestroy does.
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
     * Each call releases the previous recording's player and makes a new one, apart from the
     * recitation player mPlayer2. An error clears the playing row, so its icon does not stay on.
     */
    private void play(String path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();//播放类
        try {
            mPlayer.setDataSource(path);
            // prepare() runs synchronously, so the player is ready by the time start() is called
            // two steps later.
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    listViewAdapter.notifyDataSetChanged();
                }
            });
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    now_playing_record_index = -1;
                    listViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            now_playing_record_index = -1;
        }
    }

    /**
     * One player is reused for the full recitation. Only the first call uses the path, and the
     * player starts once prepared in the background. Later calls only toggle between pause and
     * resume and swap the icon to match. A player that fails is released and dropped, so the next
     * call starts over.
     */
    private void playAudio(String path) {
        if (mPlayer2 == null) {
            mPlayer2 = new MediaPlayer();//播放类
            try {
                // The source may be a local file path or a remote or proxied URL, depending on
                // what the play_iv handler chose.
                mPlayer2.setDataSource(path);
                mPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                // Returning true marks the error as handled, so Android does not also call the
                // completion listener for this failure.
                mPlayer2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mp.release();
                        mPlayer2 = null;
                        play_iv.setImageResource(R.mipmap.role_hf0);
                        return true;
                    }
                });
                // Preparation runs in the background, and playback begins only in onPrepared, so a
                // slow download does not block the UI thread.
                mPlayer2.prepareAsync();
                mPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                mPlayer2.release();
                mPlayer2 = null;
            }
        } else {
            // Once the player exists, the path argument is ignored and each tap only switches
            // between pause and resume.
            if (mPlayer2.isPlaying()) {
                mPlayer2.pause();
                play_iv.setImageResource(R.mipmap.role_hf0);
            } else {
                mPlayer2.start();
                play_iv.setImageResource(R.mipmap.icon_play);
            }
        }


    }

    /**
     * Shows a wait dialog and sends the recording with the expected text: old users post a
     * multipart form with the audio file, the text and the format amr, while others go through
     * audioasr; either way the reply comes back to sttHandler.
     */
    public void stt(File file, String text) {
        dialog = showWaitDialog( "识别中...", true, null);
        if(myuser.m_olduser){
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri("http://stt.example/index.php/api/stt4");
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", text);
            params.addBodyParameter("format", "amr");
            AsyncHttpPost.getInstance(sttHandler).stt(BbgscMainActivity.this, params);
        }else{
            AsyncHttpPost.getInstance(sttHandler).audioasr(file,text);
        }

    }

    /**
     * Bound to the main looper, so it can update the rows and views directly; every message
     * dismisses the dialog and ends by clearing now_recording_index and refreshing the list.
     */
    Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            // Message 4 carries an Stt result; a missing result or missing text counts as correct,
            // and the row is filled with its own text.
            if (msg.what == 4) {
                Stt stt = (Stt) msg.obj;
                if (stt != null && stt.getOut_text() != null) {
                    lyricObjs.get(now_recording_index).setRecord_content(stt.getOut_text());
                    // Only full-width commas and full stops are removed before the match; for
                    // example "A，" and "A" both become "A" and match, while spaces or half-width
                    // marks still count as differences.
                    if (lyricObjs.get(now_recording_index).getRecord_content().replaceAll("，", "").replaceAll("。", "").equals(lyricObjs.get(now_recording_index).getContent().replaceAll("，", "").replaceAll("。", ""))) {
                        lyricObjs.get(now_recording_index).setIf_right(true);
                        playRightAudio();
                    } else {
                        lyricObjs.get(now_recording_index).setIf_right(false);
                        playErrorAudio();
                    }

                } else {
                    // When no text comes back, the row gets its own text and is marked right, so
                    // an empty recognition never shows as a mistake.
                    lyricObjs.get(now_recording_index).setRecord_content(lyricObjs.get(now_recording_index).getContent());
                    lyricObjs.get(now_recording_index).setIf_right(true);
                    playRightAudio();
                }
                now_recording_index = -1;
                listViewAdapter.notifyDataSetChanged();

            } else if(msg.what == AsyncHttpPost.HTTP_FUNC_ASR){
                // The ASR reply is a JSON array whose element 3 holds the recognised text; a null
                // array or a missing element leaves it empty, and then the row is marked right.
                JSONArray jsonArray = (JSONArray) msg.obj;
                String start=  "";
                String content = "";
                if(jsonArray!=null){
                    start = jsonArray.optString(0,"");
                    content = jsonArray.optString(3,"");
                }
                if (!TextUtils.isEmpty(content)) {
                    lyricObjs.get(now_recording_index).setRecord_content(content);
                    if (lyricObjs.get(now_recording_index).getRecord_content().replaceAll("，", "").replaceAll("。", "").equals(lyricObjs.get(now_recording_index).getContent().replaceAll("，", "").replaceAll("。", ""))) {
                        lyricObjs.get(now_recording_index).setIf_right(true);
                        playRightAudio();
                    } else {
                        lyricObjs.get(now_recording_index).setIf_right(false);
                        playErrorAudio();
                    }
                } else {
                    lyricObjs.get(now_recording_index).setRecord_content(lyricObjs.get(now_recording_index).getContent());
                    lyricObjs.get(now_recording_index).setIf_right(true);
                    playRightAudio();
                }
                now_recording_index = -1;
                listViewAdapter.notifyDataSetChanged();
            }else {
                // Any other message is treated like an empty result: the row gets its own text and
                // is marked right.
                lyricObjs.get(now_recording_index).setRecord_content(lyricObjs.get(now_recording_index).getContent());
                lyricObjs.get(now_recording_index).setIf_right(true);
                playRightAudio();
                now_recording_index = -1;
                listViewAdapter.notifyDataSetChanged();
            }
        }

    };


    /**
     * Holds a row's views so getView can reuse a recycled row without looking each view up again.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public ImageView iv1;
        public ImageView iv2;
        public LinearLayout ll;
        public LinearLayout record_ll;


        public TextViewTag(TextView textView, TextView textView2, LinearLayout ll, LinearLayout record_ll, ImageView iv1, ImageView iv2) {
            this.textView = textView;
            this.textView2 = textView2;
            this.ll = ll;
            this.record_ll = record_ll;
            this.iv1 = iv1;
            this.iv2 = iv2;
        }


    }

    /**
     * Binds each LyricObj to a row that shows the clause, masked or not, with record and play
     * icons and right or wrong colouring.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<LyricObj> {

        public ListViewAdapter(Context context, ArrayList<LyricObj> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since rows have no other key.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final TextViewTag viewTag;
            if (view == null) {


                view = layoutInflater.inflate(R.layout.tbgsc_main_list_item, viewGroup, false);
                TextView textView = view
                        .findViewById(R.id.tv);
                TextView textView2 = view
                        .findViewById(R.id.tv2);
                LinearLayout ll = view.findViewById(R.id.ll);
                LinearLayout record_ll = view.findViewById(R.id.record_ll);
                ImageView iv1 = view.findViewById(R.id.iv1);
                ImageView iv2 = view.findViewById(R.id.iv2);
                viewTag = new TextViewTag(textView, textView2, ll, record_ll, iv1, iv2);
                view.setTag(viewTag);
            } else {
                viewTag = (TextViewTag) view.getTag();
            }
            final LyricObj lyo = datas.get(position);
            // Rows with null or empty content get no text, icons or listeners set.
            if (lyo != null && lyo.getContent() != null && lyo.getContent().length() > 0) {
                String  curString = lyo.getContent();
                viewTag.textView2.setText(curString);
                if (now_recording_index == position) {
                    viewTag.iv1.setImageResource(R.mipmap.icon_play);
                } else {
                    viewTag.iv1.setImageResource(R.mipmap.role_record0);
                }
                if (now_playing_record_index == position) {
                    viewTag.iv2.setImageResource(R.mipmap.icon_play);
                } else {
                    viewTag.iv2.setImageResource(R.mipmap.role_hf0);
                }

                // A masked row with no result shows one star per character except the last,
                // followed by the clause's final mark; for example "ABCDE，" gives five stars and
                // then "，".
                if (yin_type == 1) {
                    if (position % 2 == 0) {
                        viewTag.record_ll.setVisibility(View.VISIBLE);
                        viewTag.ll.setBackgroundResource(R.drawable.bt_shape2);
                        if (lyo.getRecord_content() != null && !lyo.getRecord_content().equals("")) {
                            // With a result, the last character of the recognised text is replaced
                            // by the clause's last character; for example "ABCDE。" on the row
                            // "ABCDE，" shows "ABCDE，".
                            viewTag.textView.setText(lyo.getRecord_content().substring(0, lyo.getRecord_content().length() - 1) + curString.substring(curString.length() - 1, curString.length()));
                        } else {
                            String tar_yin = "★";
                            for (int i = 0; i < curString.length() - 2; i++) {
                                tar_yin += "★";
                            }
                            viewTag.textView.setText(tar_yin +curString.substring(curString.length() - 1, curString.length()));
                        }

                    } else {
                        viewTag.textView.setText(curString);
                        viewTag.ll.setBackground(null);
                        viewTag.record_ll.setVisibility(View.GONE);
                    }
                } else if (yin_type == 2) {
                    if (position % 2 != 0) {
                        viewTag.ll.setBackgroundResource(R.drawable.bt_shape2);
                        viewTag.record_ll.setVisibility(View.VISIBLE);
                        if (lyo.getRecord_content() != null && !lyo.getRecord_content().equals("")) {
                            viewTag.textView.setText(lyo.getRecord_content().substring(0, lyo.getRecord_content().length() - 1) + curString.substring(curString.length() - 1, curString.length()));
                        } else {
                            String tar_yin = "★";
                            for (int i = 0; i < curString.length() - 2; i++) {
                                tar_yin += "★";
                            }
                            viewTag.textView.setText(tar_yin + curString.substring(curString.length() - 1, curString.length()));
                        }
                    } else {
                        viewTag.textView.setText(curString);
                        viewTag.record_ll.setVisibility(View.GONE);
                        viewTag.ll.setBackground(null);
                    }
                } else if (yin_type == 3) {
                    viewTag.record_ll.setVisibility(View.VISIBLE);
                    viewTag.ll.setBackgroundResource(R.drawable.bt_shape2);
                    if (lyo.getRecord_content() != null && !lyo.getRecord_content().equals("")) {
                        viewTag.textView.setText(lyo.getRecord_content().substring(0, lyo.getRecord_content().length() - 1) + curString.substring(curString.length() - 1, curString.length()));
                    } else {
                        String tar_yin = "★";
                        for (int i = 0; i < curString.length() - 2; i++) {
                            tar_yin += "★";
                        }
                        viewTag.textView.setText(tar_yin + curString.substring(curString.length() - 1, curString.length()));
                    }
                } else {
                    viewTag.record_ll.setVisibility(View.GONE);
                    viewTag.textView.setText(curString);
                    viewTag.ll.setBackground(null);
                }


                viewTag.iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index must be set before record(), because the stop path and the
                        // recognition handler both use it to choose the row. While a recording
                        // runs, the tap only stops it, and the recording stays on its own row.
                        if (mRecorder == null) {
                            now_recording_index = position;
                            lyricObjs.get(position).setRecord_content(null);
                        }
                        record();
                        listViewAdapter.notifyDataSetChanged();

                    }
                });


                // Only a row that has a recording reacts; the row index is set before play() so
                // that its icon shows as playing after the refresh.
                viewTag.iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lyo.getRecorde_path() != null) {
                            now_playing_record_index = position;
                            play(lyo.getRecorde_path());
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                });


                // This runs after the mode branches, so a judged row's right or wrong background
                // replaces the mask background; a wrong row also shows the original text beneath
                // it for comparison.
                if (lyo.getRecord_content() != null) {
                    if (lyo.isIf_right() != null && lyo.isIf_right()) {
                        viewTag.ll.setBackgroundResource(R.drawable.bt_shape4);
                        viewTag.textView2.setVisibility(View.GONE);
                    } else if (lyo.isIf_right() != null && !lyo.isIf_right()) {
                        viewTag.ll.setBackgroundResource(R.drawable.bt_shape5);
                        viewTag.textView2.setVisibility(View.VISIBLE);
                    } else {
                        viewTag.textView2.setVisibility(View.GONE);
                    }
                } else {
                    viewTag.textView2.setVisibility(View.GONE);
                }

                // The hint shows the original text only on the rows masked in the current mode;
                // with mode 0 it changes nothing.
                if (if_show_tishi) {
                    if (yin_type == 1) {
                        if (position % 2 == 0) {
                            viewTag.textView2.setVisibility(View.VISIBLE);
                        }
                    } else if (yin_type == 2) {
                        if (position % 2 != 0) {
                            viewTag.textView2.setVisibility(View.VISIBLE);
                        }
                    } else if (yin_type == 3) {
                        viewTag.textView2.setVisibility(View.VISIBLE);
                    }
                }
            }

            return view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any recording and its timer and releases the players before the screen goes away.
        resetRecording();
        if (mPlayer2 != null) {
            mPlayer2.release();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

}
