/*
 * Shows a help screen that, when DataSave.show_bz_type is 1, plays a bundled raw video in
 * IVideoView with a MediaController, and otherwise hides the player row and shows a still image.
 * The back label finishes the activity. The injected views are read right after super.onCreate, so
 * the branch relies on them being bound by then.
 */
package com.brineria.xxywtbx.bzzz;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.view.IVideoView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bzzs_hp_main)
public class BzzsMainActivity extends BaseActivity {
    @ViewInject(R.id.video_view)
    IVideoView videoView;
    @ViewInject(R.id.back_tv)
    TextView back_tv;
    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.play_ll)
    private LinearLayout play_ll;
    private MediaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 1 takes the image path, and the controller field then stays null.
        if (DataSave.show_bz_type == 1) {
            controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Showing the controller when playback ends keeps the playback controls on
                    // screen, so the user can replay.
                    controller.show();
                }
            });
            videoView.setVideoURI(Uri.parse("android.resource://com.brineria.xxywtbx/" + R.raw.bzzz_video));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback starts as soon as the player is prepared, without a tap.
                    mediaPlayer.start();
                }
            });
        } else {
            play_ll.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        }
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

}
