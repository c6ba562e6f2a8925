/*
 * A read-along page screen: it shows one textbook page image with tappable hot zones. Tapping a
 * zone plays its sentence audio, or shows stroke-order content and pinyin for a single character.
 * It can also repeat one sentence, play the zones in a loop, and record the learner for a
 * pronunciation score. load must set the page before the first layout pass, because initData's
 * layout listener binds that page's image and builds the anchors from it. Two content sources are
 * used, chosen by myuser.m_olduser: one reads the page's qn beans and the api host, the other
 * reads the mp3urllist and photourl fields and calls AsyncHttpPost. Two Handlers carry the network
 * replies back onto the main thread.
 */
package com.brineria.xxywtbx.diandu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.adpter.SimpleBaseAdapter;
import com.brineria.xxywtbx.anchorimageview.Anchor;
import com.brineria.xxywtbx.anchorimageview.AnchorIvOperationMode;
import com.brineria.xxywtbx.anchorimageview.AudioLoader;
import com.brineria.xxywtbx.anchorimageview.AudioParagraph;
import com.brineria.xxywtbx.anchorimageview.widget.AnchorImageView;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.fragment.BaseFragment;
import com.brineria.xxywtbx.http.AsyncHttpPost;
import com.brineria.xxywtbx.hzbs.HzbsSxMainActivity;
import com.brineria.xxywtbx.util.MD5Utils;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.ListViewForScrollView;
import com.brineria.xxywtbx.view.MyWebView;
import com.brineria.xxywtbx.view.ToastMaker;
import com.brineria.xxywtbx.word.EasyTimer;
import com.brineria.xxywtbx.word.Stt;
import com.water.amraudiorecorder.AMRAudioRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

@org.xutils.view.annotation.ContentView(R.layout.fragment_diandu_main)
public class DianduMainFragment extends BaseFragment implements AnchorImageView.OnAnchorClickListener, AnchorImageView.OnDrawAnchorListener {
    @org.xutils.view.annotation.ViewInject(R.id.anchor_iv)
    private AnchorImageView anchorIv;
    @org.xutils.view.annotation.ViewInject(R.id.activity_main)
    private RelativeLayout activityMain;
    WebSettings mWebSettings;
    @org.xutils.view.annotation.ViewInject(R.id.webView)
    private MyWebView webView;
    /**
     * Vertical offset between the text baseline and the text's visual centre, taken from the font
     * metrics in initDrawTagAnchor; onDrawAnchor subtracts it to centre the mark number in its
     * circle.
     */
    private float toCenterDistance;
    private Paint paintMarkText;
    private Paint paintMarkTextBack;
    /**
     * Radius in pixels of the circle drawn above a marked anchor; while it is 0 or less,
     * initDrawTagAnchor sets it from 7dp.
     */
    private int paintMarkTextBackRadius;
    private Paint paintMark;

    @org.xutils.view.annotation.ViewInject(R.id.video_main)
    private RelativeLayout video_main;

    @org.xutils.view.annotation.ViewInject(R.id.close_vd_bt)
    private Button close_vd_bt;

    private Context pcontext;
    /**
     * Page shown by this fragment, set in load; initData, the click handlers and the adapter all
     * read it, so it must be set before the view is laid out.
     */
    private Pagemian.Page nowpage;
    @org.xutils.view.annotation.ViewInject(R.id.listview)
    private ListViewForScrollView listview;

    @org.xutils.view.annotation.ViewInject(R.id.mTVSign)
    private Button mTVSign;

    @org.xutils.view.annotation.ViewInject(R.id.button_ll)
    LinearLayout button_ll;

    @org.xutils.view.annotation.ViewInject(R.id.score_ll)
    private LinearLayout score_ll;
    @org.xutils.view.annotation.ViewInject(R.id.iv_s1)
    private ImageView iv_s1;
    @org.xutils.view.annotation.ViewInject(R.id.iv_s2)
    private ImageView iv_s2;
    @org.xutils.view.annotation.ViewInject(R.id.iv_s3)
    private ImageView iv_s3;
    @org.xutils.view.annotation.ViewInject(R.id.iv_s4)
    private ImageView iv_s4;
    @org.xutils.view.annotation.ViewInject(R.id.iv_s5)
    private ImageView iv_s5;
    @org.xutils.view.annotation.ViewInject(R.id.iv_s6)
    private ImageView iv_s6;
    private ImageOptions imageOptions;

    @org.xutils.view.annotation.ViewInject(R.id.rd_ll)
    LinearLayout rd_ll;
    @org.xutils.view.annotation.ViewInject(R.id.play_ib)
    private ImageView play_ib;

    @org.xutils.view.annotation.ViewInject(R.id.record_ib)
    private ImageView record_ib;
    @org.xutils.view.annotation.ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;
    @org.xutils.view.annotation.ViewInject(R.id.bt1)
    private Button bt1;
    @org.xutils.view.annotation.ViewInject(R.id.bt2)
    private Button bt2;
    @org.xutils.view.annotation.ViewInject(R.id.bt4)
    private Button bt4;
    @org.xutils.view.annotation.ViewInject(R.id.textView)
    private TextView textView;

    /**
     * Selects how onAnchorClick reacts: CLICK plays or shows the zone's content, MARK toggles the
     * zone in markAnchors.
     */
    AnchorIvOperationMode anchorIvOM = AnchorIvOperationMode.CLICK;

    /**
     * Anchors marked in MARK mode, keyed by anchor sequence; onDrawAnchor outlines each anchor
     * found here.
     */
    TreeMap<Integer, Anchor> markAnchors;
    /**
     * Position of this page in the list handed to load; only used in the onHiddenChanged toasts.
     */
    private int page_index = 0;
    /**
     * Hot zones built once the page image has loaded, keyed by their position in the page's data
     * list; the same map is passed to anchorIv.
     */
    private final TreeMap<Integer, Anchor> anchors = new TreeMap<>();
    /**
     * One entry per hot zone at the same index as anchors; start stays 0 and end is filled in with
     * the clip duration in ms when that zone's audio is prepared.
     */
    private final SparseArray<AudioParagraph> audioParagraphs = new SparseArray<>();
    /**
     * Data-list index of the current zone; playback, recording, the quiz button and the pinyin
     * adapter all read it, and playAllSingle advances it.
     */
    private int now_play_index = 0;
    /**
     * File name of the current recording, built from the current time in ms plus ".amr".
     */
    private String record_path;
    private String audio_path;
    private EasyTimer mAudioTimeLabelUpdater;
    private AMRAudioRecorder mRecorder;
    private MediaPlayer mPlayer = null;
    /**
     * Countdown in seconds for the current recording; it starts at the clip length plus 2 and the
     * timer lowers it by one on each tick.
     */
    private int mRecordTimeInterval;
    /**
     * Becomes true once the page image has loaded and the anchors exist; bt4 does nothing until
     * then.
     */
    private Boolean if_loaded = false;
    /**
     * play_single and play_all are kept exclusive by the bt1 and bt2 handlers; their completion
     * listeners check them, so clearing a flag ends the loop at the next track end.
     */
    private boolean play_single = false;
    private boolean play_all = false;
    /**
     * One AudioLoader is created on first use and reused for every zone; each new clip goes
     * through prepare2.
     */
    private AudioLoader audioLoader;
    /**
     * Sequence of the zone tapped last, or -1; a second tap on the same zone outside single-repeat
     * mode only clears it and returns.
     */
    private int last_play_index = -1;
    private ListViewAdapter listViewAdapter;
    /**
     * Index of the pinyin row whose audio is playing, or -1; the adapter shows the play icon on
     * that row.
     */
    private int now_play_hanzi_index = -1;
    /**
     * Character whose stroke or quiz request is pending; bishunHandler uses it in the fallback
     * URL.
     */
    private String showinghanzi;

    /**
     * Receives the scoring result from stt, always closes the wait dialog, then shows three of the
     * six score images by score band.
     */
    Handler sttHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            dialog.dismiss();
            int score;
            // 0x30 carries an Stt object: the rate is floored, so 79.9 becomes 79 and shows the 60
            // to 79 set (s4, s5, s1); 80 or more shows s4, s5, s6; below 60 shows s4, s1, s2.
            if (msg.what == 0x30) {
                score = (int) Math.floor(((Stt) msg.obj).getRate());
                if (score >= 80) {
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s5.setVisibility(View.VISIBLE);
                    iv_s6.setVisibility(View.VISIBLE);
                } else if (score >= 60) {
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s5.setVisibility(View.VISIBLE);
                    iv_s1.setVisibility(View.VISIBLE);
                } else {
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s1.setVisibility(View.VISIBLE);
                    iv_s2.setVisibility(View.VISIBLE);
                }
                score_ll.setVisibility(View.VISIBLE);

            } else if (msg.what == AsyncHttpPost.HTTP_FUNC_STT) {
                JSONArray jsonArray = (JSONArray) msg.obj;
                String assessIntegrity = jsonArray.optString(0, "-1");
                score = (int) Math.floor(Float.parseFloat(assessIntegrity));
                if (score >= 80) {
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s5.setVisibility(View.VISIBLE);
                    iv_s6.setVisibility(View.VISIBLE);
                } else if (score >= 60) {
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s5.setVisibility(View.VISIBLE);
                    iv_s1.setVisibility(View.VISIBLE);
                } else {
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s1.setVisibility(View.VISIBLE);
                    iv_s2.setVisibility(View.VISIBLE);
                }
                score_ll.setVisibility(View.VISIBLE);
            } else {
                iv_s4.setVisibility(View.VISIBLE);
                iv_s1.setVisibility(View.VISIBLE);
                iv_s2.setVisibility(View.VISIBLE);
                score_ll.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Receives the two character lookups from AsyncHttpPost: stroke order goes to the embedded
     * WebView, the quiz opens HzbsSxMainActivity.
     */
    Handler bishunHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == AsyncHttpPost.HTTP_FUNC_GETBISHUN) {
                JSONArray jsonArray = (JSONArray) msg.obj;
                // If the array has no first item, a not-found page for showinghanzi is loaded; the
                // user id is appended in either case.
                String s = jsonArray.optString(0, "https://web.example/Chinese/notfound?hanzi=" + showinghanzi);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(s + "&userid=" + myuser.m_ID);
            } else if (msg.what == AsyncHttpPost.HTTP_FUNC_HANZIQUIZ) {
                JSONArray jsonArray = (JSONArray) msg.obj;
                // The quiz URL is stored in the static DataSave.bsurl before HzbsSxMainActivity
                // starts, with the user id appended as in the stroke-order case.
                DataSave.bsurl = jsonArray.optString(0, "https://web.example/Chinese/notfound?hanzi=" + showinghanzi) + "&userid=" + myuser.m_ID;
                Intent intent = new Intent(getActivity(), HzbsSxMainActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Sets up image options, the anchor listeners and the WebView, then waits for the first layout
     * pass. Only after that pass are the container's size, and so the anchor pixel positions,
     * known.
     */
    @Override
    protected void initData() {
        // FIT_XY stretches the page image over the whole view, so the zone fractions, which are
        // multiplied by the container size below, line up with the drawn picture.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败后默认显示图片
                .build();
        anchorIv.setOnDrawAnchorListener(this);
        anchorIv.setOnAnchorClickListener(this);
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);//支持js
        // Returning true after loadUrl keeps links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//设置不用系统浏览器打开,直接显示在当前Webview
                view.loadUrl(url);
                return true;
            }
        });
        // The listener removes itself at the end, so the image bind and the anchor build happen
        // only on the first global layout.
        activityMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // keypoint：拿到iv的宽高，设置给AnchorIV
                anchorIv.setParentWidthHeight(activityMain.getWidth(), activityMain.getHeight()); // iv的宽高也就是parent

                String imagepath = "";
                // Both branches prefer a local file: the old-user branch looks in the app files
                // dir under the page image name and then tries the qn image URL and the raw image
                // value; the other branch looks in the cache dir under "bookid_image" and then
                // tries photourl.
                if (myuser.m_olduser) {
                    File file = new File(pcontext.getFilesDir() + "/" + nowpage.getImage());//判断是否存在
                    if (file.exists()) {
                        imagepath = file.getPath();
                    } else if (nowpage.getQn() != null && nowpage.getQn().getImage() != null && nowpage.getQn().getImage().getUrl() != null) {
                        imagepath = nowpage.getQn().getImage().getUrl();
                    } else {
                        imagepath = nowpage.getImage();
                    }
                } else {
                    File file = new File(MyApplication.m_cachepath + myuser.m_CurBookid + "_" + nowpage.getImage());//判断是否存在
                    if (file.exists()) {
                        imagepath = file.getPath();
                    } else if (nowpage.photourl != null) {
                        imagepath = nowpage.photourl;
                    }
                }
                // Anchors are only built in onSuccess; if the image fails or is cancelled, the
                // anchor map stays empty and if_loaded stays false.
                x.image().bind(anchorIv, imagepath, imageOptions, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        if (nowpage != null && nowpage.getDatalist() != null && nowpage.getDatalist().size() > 0) {
                            for (int i = 0; i < nowpage.getDatalist().size(); i++) {
                                Pagemian.Page.DatalistBean databean = nowpage.getDatalist().get(i);
                                // Track values are fractions of the container, turned into pixels
                                // with truncation: a container 1080 wide with track_left 0.25
                                // gives a left edge of 270.
                                anchors.put(i, new Anchor(i, new Double(activityMain.getWidth() * databean.getTrack_left()).intValue(), new Double(activityMain.getWidth() * databean.getTrack_right()).intValue(), new Double(activityMain.getHeight() * databean.getTrack_top()).intValue(), new Double(activityMain.getHeight() * databean.getTrack_bottom()).intValue(), i, databean.getHanzi(), ""));
                                // Each zone gets an empty paragraph (0, 0); its end is set from
                                // the media duration when that zone's audio is prepared.
                                audioParagraphs.put(i, new AudioParagraph(0, 0)); // 每个热区一段音频，end 在播放准备好时取时长
                            }
                            anchorIv.setAnchors(anchors);
                            anchorIv.setIShowClickableAnchor(true);
                        }
                        // Marks the page as ready; bt4 checks this before resetting the recording
                        // UI.
                        if_loaded = true;

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                activityMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Wires the playback, record, quiz and close buttons. bt1 and bt2 toggle single-repeat and
     * continuous play and switch each other off, record_ib starts or stops a scored recording, and
     * play_ib replays the learner's recording.
     */
    @Override
    protected void setListener() {
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuous play is stopped first, so only one playback mode is active when
                // single-repeat toggles.
                if (play_all) {
                    play_all = false;
                    if (audioLoader != null) {
                        audioLoader.pause();
                    }
                    bt2.setText("连续播放");
                }
                // A second press stops the repeat and restores the label; otherwise repeat of the
                // current zone starts.
                if (play_single) {
                    play_single = false;
                    if (audioLoader != null) {
                        audioLoader.pause();
                    }
                    bt1.setText("单句复读");
                } else {
                    play_single = true;
                    bt1.setText("停止复读");
                    playSingle();
                }
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of bt1: leaving single-repeat first, then toggling continuous play.
                if (play_single) {
                    play_single = false;
                    if (audioLoader != null) {
                        audioLoader.pause();
                    }
                    bt1.setText("单句复读");
                }
                if (play_all) {
                    play_all = false;
                    if (audioLoader != null) {
                        audioLoader.pause();
                    }
                    bt2.setText("连续播放");
                } else {
                    play_all = true;
                    playAllSingle();
                    bt2.setText("停止播放");
                }
            }
        });
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the image and anchors exist there is nothing to reset.
                if (!if_loaded) {
                    return;
                }
                // Shows the playback buttons again, hides the recording row and drops any recorder
                // or timer in progress.
                button_ll.setVisibility(View.VISIBLE);
                rd_ll.setVisibility(View.GONE);
                resetRecording();
            }
        });
        mTVSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches quiz on the character at now_play_index: the old-user branch
                // builds the quiz URL locally with an MD5 token over a fixed prefix, the user id
                // and the character, the other asks the server and waits for bishunHandler.
                if (myuser.m_olduser) {
                    DataSave.bsurl="http://api.example/get_yw/hz_quiz?user_id="+SharedUtils.getUserId(getActivity())+"&token="+MD5Utils.encode("<token-salt>"+SharedUtils.getUserId(getActivity())+nowpage.getDatalist().get(now_play_index).getHanzi())+"&hanzi="+nowpage.getDatalist().get(now_play_index).getHanzi()+"&size=300";
                    Intent intent = new Intent(getActivity(), HzbsSxMainActivity.class);
                    startActivity(intent);
                } else {
                    showinghanzi = nowpage.getDatalist().get(now_play_index).getHanzi();
                    AsyncHttpPost.getInstance(bishunHandler).hanziquiz("300", showinghanzi);
                }

            }
        });
        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity act = (BaseActivity) getActivity();
                if (act != null) {
                    // Request code 1 is matched in the callback; recording only starts once
                    // RECORD_AUDIO is granted.
                    act.requestPermission(1, new BaseActivity.AndroidBasePermissionListener() {
                        @Override
                        public void permissionResult(int requestCode, int[] grantResults) {
                            if (requestCode == 1) {
                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//有权限
                                    // A zone must be selected; now_play_index starts at 0, so
                                    // before any tap the first zone is used if it exists.
                                    if (now_play_index > -1 && anchors.get(now_play_index) != null) {
                                        final Anchor clickAnchor = anchors.get(now_play_index);
                                        if (clickAnchor == null) {
                                            return;
                                        }
                                        anchorIv.setCurrentClickAnchor(anchors.get(now_play_index));
                                        // Playback of an earlier recording is paused so it is not
                                        // captured by the microphone.
                                        if (mPlayer != null && mPlayer.isPlaying()) {
                                            mPlayer.pause();
                                            play_ib.setImageResource(R.mipmap.role_hf0);
                                        }
                                        // With no recorder this press starts a recording;
                                        // otherwise the else branch stops the one in progress
                                        // early.
                                        if (mRecorder == null) {//需要先录音
                                            play_ib.setVisibility(View.GONE);
                                            textView.setVisibility(View.VISIBLE);
                                            textView.setText("Recording");
                                            mRecordingTime.setVisibility(View.VISIBLE);
                                            score_ll.setVisibility(View.GONE);
                                            iv_s1.setVisibility(View.GONE);
                                            iv_s2.setVisibility(View.GONE);
                                            iv_s3.setVisibility(View.GONE);
                                            iv_s4.setVisibility(View.GONE);
                                            iv_s5.setVisibility(View.GONE);
                                            iv_s6.setVisibility(View.GONE);
                                            Date date_img = new Date();
                                            // The file name is the current time in ms plus ".amr",
                                            // so each recording gets its own file.
                                            record_path = date_img.getTime() + ".amr";
                                            resetRecording();
                                            // Countdown is the clip length in whole seconds plus
                                            // 2: a 3500 ms clip gives 3 + 2 = 5. If the zone's
                                            // audio was never prepared, end is 0 and the countdown
                                            // is 2.
                                            mRecordTimeInterval = Double.valueOf(audioParagraphs.get(now_play_index).end - audioParagraphs.get(now_play_index).start).intValue() / 1000 + 2;
                                            String file_dir = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/diandu_stt/";
                                            File dir = new File(file_dir);
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                            // The recording folder under the app files dir is
                                            // created first if it does not exist.
                                            mRecorder = new AMRAudioRecorder(file_dir, record_path);
                                            mRecorder.start();
                                            // 每一秒进行更新一下。
                                            record_ib.setImageResource(R.mipmap.icon_play);
                                            // Ticks about once a second. Each tick shows the
                                            // countdown as mm:ss, then lowers it by one. Because
                                            // the check uses the value captured before the
                                            // decrement, a countdown of 5 stops on the tick that
                                            // reads -1, the seventh one.
                                            mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                                                @Override
                                                public void execute() {
                                                    StringBuilder sb = new StringBuilder();
                                                    int tempSeconds = mRecordTimeInterval;
                                                    int minutes = tempSeconds / 60;
                                                    int seconds = tempSeconds % 60;
                                                    if (minutes < 10) {
                                                        sb.append("0");
                                                    }
                                                    sb.append(minutes);
                                                    sb.append(":");
                                                    if (seconds < 10) {
                                                        sb.append("0");
                                                    }
                                                    sb.append(seconds);
                                                    mRecordingTime.setText(sb.toString());  // 设置TextView的值。
                                                    mRecordTimeInterval--;
                                                    // Automatic stop: restore the UI, finish the file,
                                                    // play it back, send it for scoring against the
                                                    // zone's subtitle text, then clear the recorder so
                                                    // the next press starts fresh.
                                                    if (tempSeconds == -1 && mRecorder.isRecording()) {// 恢复UI状态
                                                        textView.setText("Stop");
                                                        textView.setVisibility(View.GONE);
                                                        mRecordingTime.setVisibility(View.GONE);
                                                        record_ib.setImageResource(R.mipmap.role_record0);
                                                        mAudioTimeLabelUpdater.stop();
                                                        mRecorder.stop();
                                                        audio_path = mRecorder.getAudioFilePath();
                                                        play(audio_path);
                                                        File audiofile = new File(audio_path);
                                                        stt(audiofile, clickAnchor.subtitle);

                                                        resetRecording();
                                                    }
                                                }
                                            });

                                        } else {
                                            // Manual stop runs the same steps as the timed stop;
                                            // resetRecording then nulls mRecorder and the timer.
                                            if (mRecorder.isRecording()) {

                                                textView.setText("Stop");
                                                textView.setVisibility(View.GONE);
                                                mRecordingTime.setVisibility(View.GONE);
                                                record_ib.setImageResource(R.mipmap.role_record0);
                                                mAudioTimeLabelUpdater.stop();
                                                mRecorder.stop();
                                                audio_path = mRecorder.getAudioFilePath();
                                                play(audio_path);
                                                File audiofile = new File(audio_path);
                                                stt(audiofile, clickAnchor.subtitle);
                                                resetRecording();

                                            }
                                        }
                                    } else {
                                        ToastMaker.showShortToast("请选择要发音评测的句子！");
                                    }


                                } else {
                                    Toast.makeText(act, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, android.Manifest.permission.RECORD_AUDIO);
                }


            }
        });
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause toggles with resume; a player at position 0 is rebuilt from audio_path by
                // play.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    play_ib.setImageResource(R.mipmap.role_hf0);
                } else {
                    if (mPlayer.getCurrentPosition() > 0) {
                        mPlayer.start();
                        play_ib.setImageResource(R.mipmap.icon_play);
                    } else {
                        play(audio_path);
                    }
                }
            }
        });

        close_vd_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the character panel only; the WebView and list inside it keep their
                // content.
                video_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops and drops the countdown timer and the recorder, then resets the time label and record
     * icon. Because mRecorder becomes null, the next record press starts a new recording.
     */
    private void resetRecording() {//停止后进行一些初始化的操作
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.stop();
            mAudioTimeLabelUpdater = null;
        }

        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }

        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    /**
     * Plays a file or URL in a new MediaPlayer, releasing any previous one first. Preparation is
     * synchronous, so this call blocks until the source is ready. Exceptions are only printed.
     */
    private void play(String audio_path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(audio_path);

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            // On completion the play button stays visible and shows the role_hf0 icon, the same
            // icon used when playback is paused.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays one pinyin reading in a new MediaPlayer, releasing the previous one first. The
     * completion listener clears now_play_hanzi_index and refreshes the list, so the row's play
     * icon goes back to idle.
     */
    private void playHanzi(String audio_path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(audio_path);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    listViewAdapter.notifyDataSetChanged();

                }
            });
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // -1 matches no row position, so the adapter draws every row with the idle
                    // icon.
                    now_play_hanzi_index = -1;
                    listViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on a hot zone. In CLICK mode it first stops any playback, then either shows
     * stroke order and pinyin for a character entry or plays the zone's sentence audio. In MARK
     * mode it only toggles the zone in markAnchors.
     */
    @Override
    public void onAnchorClick(Anchor anchor, int anchorIndex, float percentX, float percentY) {
        // Whatever mode is running, playback is paused and its button label reset before the
        // tapped zone is handled.
        if (anchorIvOM.equals(AnchorIvOperationMode.CLICK)) {
            if (audioLoader != null && audioLoader.mediaPlayer.isPlaying()) {
                if (play_single) {
                    play_single = false;
                    if (audioLoader != null) {
                        audioLoader.pause();
                    }
                    bt1.setText("单句复读");
                } else if (play_all) {
                    play_all = false;
                    if (audioLoader != null) {
                        audioLoader.pause();
                    }
                    bt2.setText("连续播放");
                } else {
                    audioLoader.pause();
                }

            }
            // A second tap on the same zone, when not in single-repeat, only clears
            // last_play_index; a third tap then plays it again.
            if (!play_single && last_play_index == anchor.sequence) {
                last_play_index = -1;
                return;
            }
            // now_play_index is set here and later read by record_ib, mTVSign, playSingle and the
            // pinyin adapter.
            anchorIv.setCurrentClickAnchor(anchor);
            now_play_index = anchor.sequence;
            last_play_index = anchor.sequence;

            // A non-empty hanzi marks a character entry, which opens the panel and loads stroke
            // order; the assignment also keeps the character for bishunHandler.
            if (!TextUtils.isEmpty((showinghanzi = nowpage.getDatalist().get(anchor.id).getHanzi()))) {
                video_main.setVisibility(View.VISIBLE);
                if (myuser.m_olduser) {
                    webView.setVisibility(View.VISIBLE);
                    String s = "http://api.example/get_yw/hz_bishun?user_id=" + SharedUtils.getUserId(getActivity()) + "&token=" + MD5Utils.encode("<token-salt>" + SharedUtils.getUserId(getActivity()) + (showinghanzi)) + "&hanzi=" + showinghanzi;
                    webView.loadUrl(s);
                } else {
                    AsyncHttpPost.getInstance(bishunHandler).showbishun("200", showinghanzi);
                }
                mTVSign.setVisibility(View.VISIBLE);
                // The pinyin list is rebuilt for each tapped character, and the first reading
                // plays at once when the entry has hanzi_mp3.
                if (nowpage.getDatalist().get(anchor.id).getPinyin() != null && nowpage.getDatalist().get(anchor.id).getPinyin().size() > 0) {
                    video_main.setVisibility(View.VISIBLE);
                    listViewAdapter = new ListViewAdapter(getActivity(), nowpage.getDatalist().get(anchor.id).getPinyin());
                    listview.setAdapter(listViewAdapter);
                    // The old-user branch takes the URL from qn's hanzi_mp3 list, the other from
                    // mp3urllist, both at index 0.
                    if (nowpage.getDatalist().get(anchor.id).getHanzi_mp3() != null) {
                        now_play_hanzi_index = 0;
                        if (myuser.m_olduser) {
                            playHanzi(nowpage.getDatalist().get(anchor.id).getQn().getHanzi_mp3().get(now_play_hanzi_index).getUrl());
                        } else {
                            String content_url = nowpage.getDatalist().get(anchor.id).mp3urllist.get(now_play_hanzi_index);
                            if (content_url != null) {
                                playHanzi(content_url);
                            }
                        }
                    }
                }
            } else {
                video_main.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                mTVSign.setVisibility(View.GONE);
                // Sentence entries hide the character panel; with audio they play the entry's mp3
                // (old user) or the first mp3urllist URL through the shared loader.
                if (nowpage.getDatalist().get(anchor.id).getMp3() != null) {
                    button_ll.setVisibility(View.VISIBLE);
                    String content_url;
                    if (myuser.m_olduser) {
                        content_url = nowpage.getDatalist().get(anchor.id).getQn().getMp3().getUrl();
                    } else {
                        content_url = nowpage.getDatalist().get(anchor.id).mp3urllist.get(0);
                    }

                    if (audioLoader == null) {
                        audioLoader = new AudioLoader(content_url, null);
                    }
                    audioLoader.prepare2(content_url);
                    audioLoader.setOnPPreparedListener(new AudioLoader.OnPPreparedListener() {
                        @Override
                        public void onPPrepared(MediaPlayer mp) {
                            // The measured duration becomes this zone's paragraph end, which later
                            // sets the recording countdown.
                            audioParagraphs.get(anchor.sequence).end = mp.getDuration();
                            mp.start();
                        }
                    });
                }
            }
        } else if (anchorIvOM.equals(AnchorIvOperationMode.MARK)) {
            // Tapping a marked zone unmarks it; postInvalidate then redraws so onDrawAnchor shows
            // the change.
            if (markAnchors.containsKey(anchor.sequence)) {
                markAnchors.remove(anchor.sequence);
            } else {
                markAnchors.put(anchor.sequence, anchor);
            }
            anchorIv.postInvalidate();
        }
    }

    /**
     * Called by anchorIv for each anchor while drawing; when that anchor is in markAnchors it adds
     * a red outline and a red numbered circle.
     */
    @Override
    public void onDrawAnchor(Anchor anchor, RectF contentAnchorRectF, Canvas canvas) {
        if (markAnchors != null && markAnchors.size() > 0) {
            initDrawTagAnchor();
            for (int i : markAnchors.keySet()) {
                Anchor markAnchor = markAnchors.get(i);
                // centerY minus half the height is the box top, so the circle's centre lies one
                // radius above it and the circle touches the top edge; the baseline is moved by
                // toCenterDistance so the sequence number sits centred in the circle.
                if (markAnchor != null && markAnchor.equals(anchor)) {
                    // 锚块标记
                    canvas.drawRoundRect(contentAnchorRectF, anchorIv.drawRoundRectRadius, anchorIv.drawRoundRectRadius, paintMark);
                    // 顶部标记背景
                    canvas.drawCircle(contentAnchorRectF.centerX(),
                            contentAnchorRectF.centerY() - contentAnchorRectF.height() / 2 - paintMarkTextBackRadius, paintMarkTextBackRadius, paintMarkTextBack);
                    // 顶部标记文字
                    canvas.drawText(String.valueOf(anchor.sequence),
                            contentAnchorRectF.centerX(), contentAnchorRectF.centerY() - contentAnchorRectF.height() / 2 - paintMarkTextBackRadius - toCenterDistance, paintMarkText);
                }
            }
        }
    }

    /**
     * Binds this fragment to pages.get(index) before it is shown. For old-user pages, any entry
     * without a sentence mp3 but with hanzi_mp3 gets the first character recording copied in as
     * its mp3, on both the bean and its qn. After that, playSingle, playAllSingle and the tap
     * handler treat it as playable.
     */
    public void load(Context context, List<Pagemian.Page> pages, int index, ViewPager viewpager) {
        pcontext = context;
        page_index = index;
        nowpage = pages.get(index);
        if (myuser.m_olduser) {

            if (nowpage.getDatalist() != null) {

                for (int i = 0; i < nowpage.getDatalist().size(); i++) {
                    // Only entries lacking mp3 are changed, so an existing sentence clip is never
                    // replaced.
                    if (nowpage.getDatalist().get(i).getMp3() == null && nowpage.getDatalist().get(i).getHanzi_mp3() != null) {
                        nowpage.getDatalist().get(i).setMp3(nowpage.getDatalist().get(i).getHanzi_mp3().get(0));
                        if (nowpage.getDatalist().get(i).getQn() != null && nowpage.getDatalist().get(i).getQn().getHanzi_mp3() != null) {
                            Pagemian.Page.DatalistBean.QnBeanX.HanziMp3Bean hanziMp3Bean = nowpage.getDatalist().get(i).getQn().getHanzi_mp3().get(0);
                            if (hanziMp3Bean != null) {
                                Pagemian.Page.DatalistBean.QnBeanX.Mp3Bean mp3Bean = new Pagemian.Page.DatalistBean.QnBeanX.Mp3Bean();
                                mp3Bean.setUrl(hanziMp3Bean.getUrl());
                                nowpage.getDatalist().get(i).getQn().setMp3(mp3Bean);
                            }
                        }


                    }
                }
            }
        }

    }

    @Override
    public void initImmersionBar() {

    }

    /**
     * Shows a toast with the page index: "-----" when the fragment becomes visible, "+++++" when
     * it is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        if (hide == false) {
            ToastMaker.showShortToast(page_index + "-----");
        } else {
            ToastMaker.showShortToast(page_index + "+++++");
        }
    }

    /**
     * When the page leaves view (for example, paged away in the ViewPager), a running recording is
     * stopped without scoring and sentence playback is paused.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 不可见的时候 资源释放
        if (!isVisibleToUser) {
            // The recording is only stopped here, not played back or sent for scoring;
            // resetRecording then clears it.
            if (mRecorder != null && mRecorder.isRecording() && mAudioTimeLabelUpdater != null) {
                textView.setText("Stop");
                textView.setVisibility(View.GONE);
                mRecordingTime.setVisibility(View.GONE);
                record_ib.setImageResource(R.mipmap.role_record0);
                mAudioTimeLabelUpdater.stop();
                mRecorder.stop();
                resetRecording();
            }

            if (audioLoader != null && audioLoader.mediaPlayer.isPlaying()) {
                audioLoader.pause();
            }
        }
    }

    /**
     * Pauses sentence audio when the fragment pauses; recording and the learner playback player
     * are not touched here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioLoader != null && audioLoader.mediaPlayer.isPlaying()) {
            audioLoader.pause();
        }
    }

    /**
     * Opens the "scoring" wait dialog and uploads the recording with its reference text;
     * sttHandler closes the dialog when any reply arrives. Old users send a multipart form with
     * the audio file, text and format "amr"; others go through audioscore.
     */
    public void stt(File file, String content) {
        dialog = showWaitDialog(getActivity(), "评分中...", true, null);
        if (myuser.m_olduser) {
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri("http://api.example/index.php/api/stt");
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", content);
            params.addBodyParameter("format", "amr");
            AsyncHttpPost.getInstance(sttHandler).stt(getContext(), params);
        } else {
            AsyncHttpPost.getInstance(sttHandler).audioscore(file, content);
        }


    }

    /**
     * Creates the mark paints on first use and then reuses them, since it runs on every draw while
     * marks exist. Sizes come from dp through anchorIv, so the marks scale with screen density.
     */
    public void initDrawTagAnchor() {
        if (paintMarkTextBackRadius <= 0) {
            paintMarkTextBackRadius = anchorIv.dpToPx(7);
        }
        if (paintMarkTextBack == null) {
            paintMarkTextBack = new Paint();
            paintMarkTextBack.setColor(Color.RED);
            paintMarkTextBack.setStyle(Paint.Style.FILL);
            paintMarkTextBack.setAntiAlias(true);
        }
        if (paintMarkText == null) {
            paintMarkText = new Paint();
            paintMarkText.setColor(Color.WHITE);
            paintMarkText.setTextSize(anchorIv.dpToPx(11));
            paintMarkText.setStyle(Paint.Style.FILL);
            paintMarkText.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetrics fontMetrics = paintMarkText.getFontMetrics();
            // top is negative and bottom positive, so their average is the baseline-to-centre
            // offset: with top -10 and bottom 3 it is -3.5, and subtracting it lowers the baseline
            // by 3.5 px.
            toCenterDistance = fontMetrics.top / 2 + fontMetrics.bottom / 2;
        }
        if (paintMark == null) {
            paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintMark.setStrokeWidth(3);
            paintMark.setStyle(Paint.Style.STROKE);
            paintMark.setStrokeCap(Paint.Cap.ROUND);
            paintMark.setColor(Color.RED);
        }
    }

    /**
     * Plays the current zone's sentence and, while play_single stays true, seeks to 0 and restarts
     * on each completion. An entry without mp3 does nothing.
     */
    public void playSingle() {
        anchorIv.setCurrentClickAnchor(anchors.get(now_play_index));
        if (nowpage.getDatalist().get(now_play_index).getMp3() != null) {
            button_ll.setVisibility(View.VISIBLE);
            String content_url;
            if (myuser.m_olduser) {
                content_url = nowpage.getDatalist().get(now_play_index).getQn().getMp3().getUrl();
            } else {
                content_url = nowpage.getDatalist().get(now_play_index).mp3urllist.get(0);
            }

            if (audioLoader == null) {
                audioLoader = new AudioLoader(content_url, null);
            }
            audioLoader.prepare2(content_url);
            audioLoader.setOnPPreparedListener(new AudioLoader.OnPPreparedListener() {
                @Override
                public void onPPrepared(MediaPlayer mp) {
                    audioParagraphs.get(now_play_index).end = mp.getDuration();
                    mp.start();
                }
            });
            // The completion listener is set on the shared loader's player, so it replaces
            // whatever listener playAllSingle set earlier.
            audioLoader.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (play_single) {
                        audioLoader.seekTo(0);
                        mp.start();
                    }
                }
            });
        }
    }

    /**
     * Plays the current zone, then on completion moves to the next index and calls itself while
     * play_all is true, wrapping from the last entry back to 0.
     */
    public void playAllSingle() {
        anchorIv.setCurrentClickAnchor(anchors.get(now_play_index));
        if (nowpage.getDatalist().get(now_play_index).getMp3() != null) {
            button_ll.setVisibility(View.VISIBLE);
            String content_url;
            if (myuser.m_olduser) {
                content_url = nowpage.getDatalist().get(now_play_index).getQn().getMp3().getUrl();
            } else {
                content_url = nowpage.getDatalist().get(now_play_index).mp3urllist.get(0);
            }

            if (audioLoader == null) {
                audioLoader = new AudioLoader(content_url, null);
            }
            audioLoader.prepare2(content_url);
            audioLoader.setOnPPreparedListener(new AudioLoader.OnPPreparedListener() {
                @Override
                public void onPPrepared(MediaPlayer mp) {
                    audioParagraphs.get(now_play_index).end = mp.getDuration();
                    mp.start();
                }
            });
            audioLoader.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (play_all) {
                        // With 3 entries, finishing index 2 sets index 0 and playback goes on from
                        // the first zone.
                        if (now_play_index < nowpage.getDatalist().size() - 1) {
                            now_play_index += 1;
                        } else {
                            now_play_index = 0;
                        }
                        playAllSingle();
                    }
                }
            });
        } else {
            // Entries without audio are skipped by moving on and calling again; if the last entry
            // has none, the index returns to 0 and playback stops until the next press.
            if (play_all == true) {
                if (now_play_index < nowpage.getDatalist().size() - 1) {
                    now_play_index += 1;
                    playAllSingle();
                } else {
                    now_play_index = 0;
                }
            }

        }
    }

    /**
     * View holder stored as the row tag, so recycled pinyin rows reuse their views instead of
     * looking them up again.
     */
    public static class PyTextViewTag {
        public TextView textView;
        public TextView textView2;
        public ImageView iv1;
        public LinearLayout py_ll;

        public PyTextViewTag(TextView textView, TextView textView2, ImageView iv1, LinearLayout py_ll) {
            this.textView = textView;
            this.textView2 = textView2;
            this.iv1 = iv1;
            this.py_ll = py_ll;
        }
    }


    /**
     * Lists the pinyin readings of the tapped character, one row per string. The character,
     * meanings and audio are read from the entry at now_play_index.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<String> {

        public ListViewAdapter(Context context, ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Fills one row: the label is "hanzi(pinyin)" or just the pinyin, the meaning is taken at
         * the same position, and a tap plays that reading's audio.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PyTextViewTag holder;
            // A new row inflates the layout and stores its holder; a recycled row only reads the
            // holder back.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.pingyin_list_item, parent, false);
                final TextView textView = convertView.findViewById(R.id.tv1);
                final TextView textView2 = convertView.findViewById(R.id.tv2);
                final ImageView iv1 = convertView.findViewById(R.id.iv1);
                final LinearLayout py_ll = convertView.findViewById(R.id.py_ll);
                holder = new PyTextViewTag(textView, textView2, iv1, py_ll);
                convertView.setTag(holder);

            } else {
                holder = (PyTextViewTag) convertView.getTag();
            }

            String pystring = datas.get(position);
            if (nowpage.getDatalist().get(now_play_index).getHanzi() != null) {
                holder.textView.setText(nowpage.getDatalist().get(now_play_index).getHanzi() + "(" + pystring + ")");
            } else {
                holder.textView.setText(pystring);
            }
            if (nowpage.getDatalist().get(now_play_index).getMeaning() != null) {
                // Meanings line up with readings by position; a missing or null meaning leaves
                // whatever text the recycled row already had.
                if (position < nowpage.getDatalist().get(now_play_index).getMeaning().size() && nowpage.getDatalist().get(now_play_index).getMeaning().get(position) != null) {
                    holder.textView2.setText(nowpage.getDatalist().get(now_play_index).getMeaning().get(position));
                }

            }
            // Rows only become tappable when the entry has character audio; the tapped position
            // selects both the audio URL and the highlighted row.
            if (nowpage.getDatalist().get(now_play_index).getHanzi_mp3() != null) {
                holder.iv1.setVisibility(View.VISIBLE);
                holder.py_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        now_play_hanzi_index = position;
                        if (myuser.m_olduser) {
                            playHanzi(nowpage.getDatalist().get(now_play_index).getQn().getHanzi_mp3().get(now_play_hanzi_index).getUrl());
                        } else {
                            String content_url = nowpage.getDatalist().get(now_play_index).mp3urllist.get(now_play_hanzi_index);
                            if (content_url != null) {
                                playHanzi(content_url);
                            }
                        }

                    }
                });
            } else {
                holder.iv1.setVisibility(View.GONE);
            }

            // Shows the play icon only on the row whose reading is playing; playHanzi's completion
            // sets the index to -1 so every row returns to the idle icon.
            if (now_play_hanzi_index == position) {
                holder.iv1.setImageResource(R.mipmap.icon_play);
            } else {
                holder.iv1.setImageResource(R.mipmap.role_play0);
            }

            return convertView;
        }
    }

}
