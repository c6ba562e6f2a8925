/*
 * Base for the app's screens. onCreate injects views with xUtils, registers the activity with
 * MyApplication, then runs the immersion bar setup and the initData, initView and setListener
 * hooks in that order before marking itself valid. It owns one MediaPlayer for the right and error
 * sounds and one wait dialog, and onDestroy tears both down. A permission request keeps one
 * pending listener, which is called once: at once when everything is already granted, or later
 * from onRequestPermissionsResult.
 */
package com.brineria.xxywtbx;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.DialogMaker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    /**
     * The single wait dialog that showWaitDialog creates; subclasses read it to dismiss it.
     */
    protected Dialog dialog;
    private MediaPlayer mp;
    /**
     * Becomes true only after every onCreate hook has returned, so an exception in a hook leaves
     * it false.
     */
    private boolean activityValid = false;
    /**
     * Only one request can be pending; a second request before the first result arrives overwrites
     * the first listener.
     */
    private AndroidBasePermissionListener permissionListener;

    /**
     * 权限申请结果回调
     */
    public interface AndroidBasePermissionListener {
        void permissionResult(int requestCode, int[] grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the hooks, so subclass view fields are already bound when initView
        // and setListener use them.
        x.view().inject(this);
        MyApplication.getInstance().addActivity(this);
        mp = new MediaPlayer();

        initImmersionBar();
        // initData runs before initView, so a subclass can fill fields such as a price that
        // initView then shows.
        initData();
        initView();
        setListener();
        activityValid = true;
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeActivity(this);
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mp != null) {
            // Releasing frees the native player; setting it to null makes playRaw skip playback if
            // it is called afterwards.
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    /**
     * 状态栏沉浸，id 为 toolbar 的标题栏下移到状态栏之下
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    protected void initData() {

    }

    protected void initView() {

    }

    protected void setListener() {

    }

    /**
     * 供 setContentView 在 onCreate 之后的页面使用
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ImmersionBar.setTitleBar(this, toolbar);
        }
    }

    /**
     * 基类 onCreate 已完成初始化
     */
    public boolean isActivityValid() {
        return activityValid;
    }

    public Dialog showWaitDialog(String msg, boolean isCancelable, Object tag) {
        // Reuses a dialog that is already showing, so a second call's message, cancelable flag and
        // tag are ignored until the first dialog is dismissed.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommenWaitDialog(this, msg, null, isCancelable, tag);
        }
        return dialog;
    }

    public Dialog showLoadingDialog(String msg, boolean isCancelable, Object tag) {
        return showWaitDialog(msg, isCancelable, tag);
    }

    /**
     * Sends the system only the permissions not yet granted. With CAMERA granted and RECORD_AUDIO
     * denied, the request carries only RECORD_AUDIO, and the listener later gets a one-element
     * result array.
     */
    public void requestPermission(int requestCode, AndroidBasePermissionListener listener, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When nothing is denied, including an empty permissions list, the listener is called
        // synchronously with an all-granted array the length of the input, and no system dialog
        // appears.
        if (denied.isEmpty()) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            listener.permissionResult(requestCode, grantResults);
        } else {
            permissionListener = listener;
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is cleared before it is called, so a result with no pending listener is
        // ignored; the requestCode is not compared.
        if (permissionListener != null) {
            AndroidBasePermissionListener listener = permissionListener;
            permissionListener = null;
            listener.permissionResult(requestCode, grantResults);
        }
    }

    public void playRightAudio() {
        playRaw(R.raw.correct);
    }

    public void playErrorAudio() {
        playRaw(R.raw.error);
    }

    private void playRaw(int resId) {
        // Plays only while the player exists and the stored sound setting is not "1"; reset lets
        // the one player switch between the two sounds.
        if (mp != null && !SharedUtils.getShengyin(this).equals("1")) {// 未关闭声音
            AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
            try {
                mp.reset();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mp.prepare();
                afd.close();
                mp.start();
            } catch (IOException e) {
                // An IOException from the player is only printed, and the sound does not play.
                e.printStackTrace();
            }
        }
    }
}
