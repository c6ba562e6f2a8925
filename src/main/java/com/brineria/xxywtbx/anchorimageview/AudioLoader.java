/*
 * Reuses one MediaPlayer for every clip. Its prepared callback reads the listener field when it
 * fires, so a listener swapped in by setOnPPreparedListener before preparation ends gets the
 * event.
 */
package com.brineria.xxywtbx.anchorimageview;

import android.media.MediaPlayer;

/**
 * 点读音频播放器：异步准备热区的音频文件或地址，准备好后回调 OnPPreparedListener。
 * 播放完成的回调由调用方直接设置在 mediaPlayer 上。构造时给的地址同样要经 prepare2 才会播放。
 */
public class AudioLoader {
    public MediaPlayer mediaPlayer;
    private OnPPreparedListener onPPreparedListener;

    public interface OnPPreparedListener {
        void onPPrepared(MediaPlayer mp);
    }

    public AudioLoader(String url, OnPPreparedListener listener) {
        this.onPPreparedListener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPPreparedListener != null) {
                    onPPreparedListener.onPPrepared(mp);
                }
            }
        });
    }

    /**
     * 换成新的音频并异步准备，准备好后回调 onPPrepared
     */
    public void prepare2(String url) {
        try {
            // Reset puts the player back to idle, so a new source can be set even while an earlier
            // clip plays or prepares. Any exception is printed, and no prepared callback follows
            // it.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPPreparedListener(OnPPreparedListener listener) {
        this.onPPreparedListener = listener;
    }

    public void pause() {
        // Guarded so that calling pause while nothing is playing does nothing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }
}
