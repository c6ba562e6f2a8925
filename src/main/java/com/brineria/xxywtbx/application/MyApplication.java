/*
 * Sets up the process: onCreate stores the singleton, initializes xUtils, sets the media cache
 * path, and restores the user id, current book id and a lasting device id from the "kaouyu"
 * preferences. It keeps a list of live activities, which BaseActivity fills, so finishAllActivity
 * and AppExit can close them all. It also creates one shared HTTP proxy cache server on first use.
 */
package com.brineria.xxywtbx.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.xutils.x;

import media.HttpProxyCacheServer;

public class MyApplication extends Application {
    /**
     * Shared with every screen; onCreate loads the saved ids into it.
     */
    public static NewUserInfo m_User = NewUserInfo.getInstance();
    public static Context applicationContext;
    // 媒体缓存目录，文件名为 书本id_文件名
    public static String m_cachepath;
    public String m_DeviceID;

    private static MyApplication instance;
    private static HttpProxyCacheServer proxy;
    private final List<Activity> activityList = new LinkedList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Reset on each process start; getProxy builds it on first use, after instance is set.
        proxy = null;
        applicationContext = getApplicationContext();
        x.Ext.init(this);
        m_cachepath = getFilesDir().getAbsolutePath() + "/";

        // 读回 NewUserInfo 保存的用户和课本
        SharedPreferences sp = getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        m_User.m_ID = sp.getInt("UserID", 0);
        m_User.m_CurBookid = sp.getInt("CurBook", 0);
        // 设备标识：首次启动时生成并保存
        m_DeviceID = sp.getString("DeviceID", "");
        // An empty stored value means first launch, so a random UUID is made and saved for later
        // launches.
        if (m_DeviceID.equals("")) {
            m_DeviceID = UUID.randomUUID().toString();
            sp.edit().putString("DeviceID", m_DeviceID).apply();
        }
    }

    public static HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(instance);
        }
        return proxy;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy, so changes to the list cannot break the loop. The list is then
        // cleared, including activities that were already finishing.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    //完全退出
    public void AppExit() {
        finishAllActivity();
        // Kills the process right after asking the activities to finish, so their onDestroy
        // callbacks may not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
