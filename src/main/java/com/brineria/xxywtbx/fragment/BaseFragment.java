/*
 * Common base for the app's fragments, built on the ImmersionBar fragment base, giving view
 * injection, dialogs and sound feedback. onAttach stores the host activity and creates a
 * MediaPlayer, and onDetach releases it, so the sound methods work only between those two calls.
 * View injection happens in onCreateView, or in onViewCreated if that step was skipped.
 * onViewCreated then fits the toolbar under the status bar and runs the initData, initView and
 * setListener hooks in that order. One dialog field is shared by the alert, wait and dismiss
 * helpers.
 */
package com.brineria.xxywtbx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.application.NewUserInfo;
import com.brineria.xxywtbx.util.SharedUtils;
import com.brineria.xxywtbx.view.DialogMaker;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Subclasses supply their layout through the xUtils ContentView annotation and fill in the three
 * empty hooks as needed.
 */
public abstract class BaseFragment extends SimpleImmersionFragment {
    protected Activity mActivity;
    protected View mRootView;
    private MediaPlayer mp;
    /**
     * Set by onCreateView so onViewCreated does not inject a second time; if a subclass overrides
     * onCreateView without calling super, injection falls back to getView().
     */
    private boolean injected = false;
    protected Dialog dialog;
    /**
     * Holds the object MyApplication.m_User pointed to when this fragment was constructed; if that
     * static is reassigned later, this field still points to the old object.
     */
    public final NewUserInfo myuser = MyApplication.m_User;

    /**
     * 各view初始化
     */
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    /**
     * 初始化Activity  这一步很有必要  否则获取到的就是空
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        // The cast needs the host context to be an Activity; any other context throws
        // ClassCastException here.
        super.onAttach(context);
        //初始化activity之后 再初始化我们的变量啊之类的
        this.mActivity = (Activity) context;
        //初始化音频播放器
        this.mp = new MediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, this.getView());
        }
        // Runs after injection because toolbar is filled in only then.
        ImmersionBar.setTitleBar(mActivity, toolbar);


        // Subclasses can rely on this order: data is loaded before views are set up, and listeners
        // are attached last.
        initData();
        initView();
        setListener();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void initData() {

    }

    protected void initView() {

    }

    protected void setListener() {

    }

    public Dialog showAlertDialog(String title, String msg, String[] btnTexts,
                                  DialogMaker.DialogCallBack callback, boolean showWait,
                                  boolean isCancelable, Object tag) {
        // If a dialog is already on screen, it is returned as is and the new title, message and
        // callback are ignored; a new one is built only when none is showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommonAlertDialog(mActivity, title, msg,
                    btnTexts, callback, showWait, isCancelable, tag);
        }
        return dialog;
    }

    public Dialog showWaitDialog(Context context, String msg,
                                 boolean isCancelable, Object tag) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommenWaitDialog(context, msg, null,
                    isCancelable, tag);
        }
        return dialog;
    }
    public Dialog showWaitDialog(String msg,
                                 boolean isCancelable, Object tag) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommenWaitDialog(mActivity, msg, null,
                    isCancelable, tag);
        }
        return dialog;
    }


    public void playRightAudio() {
        // Sound counts as off only when the stored value is exactly "1"; any other value plays the
        // clip.
        if (!SharedUtils.getShengyin(mActivity).equals("1")) {// 未关闭声音
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.correct);
            try {
                // reset returns the shared player to its idle state so a new data source can be
                // set after an earlier clip.
                mp.reset();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mp.prepare();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mp.start();
        }
    }

    /**
     * Checks against the basic CJK range U+4E00 to U+9FA5, so "abc中" gives true, while "abc" and
     * "" give false; a null argument throws from matcher.
     */
    public static boolean isChinese(String strName) {
        String pattern = "[\u4E00-\u9FA5]";
        // 只要出现至少一个汉字就返回true
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(strName);
        return m.find();
    }

    public void playErrorAudio() {
        if (!SharedUtils.getShengyin(mActivity).equals("1")) {// 未关闭声音
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.error);
            try {
                mp.reset();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mp.prepare();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mp.start();
        }
    }

    /**
     * Does nothing when no dialog is showing; the field keeps its reference either way.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 状态栏沉浸
     */
    @Override
    public void initImmersionBar() {
        // keyboardEnable lets ImmersionBar adjust the layout when the soft keyboard opens, so
        // inputs stay visible.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void onDetach() {
        // Sets mp to null, so the play methods must not be called after detach.
        if (this.mp != null) {
            this.mp.release();
            this.mp = null;
        }
        super.onDetach();
    }

}
