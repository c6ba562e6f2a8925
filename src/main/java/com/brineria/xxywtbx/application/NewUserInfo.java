/*
 * Keeps a single shared user-state object that callers get through getInstance and then read and
 * write directly through its public fields. Only the current book id and the user id are also
 * written to the "kaouyu" shared preferences when they change. All other fields, including the
 * payment and download fields, live only in memory. iffree counts calls to hand out a small number
 * of free uses.
 */
package com.brineria.xxywtbx.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class NewUserInfo {
    public int m_ID = 0;
    public int m_OldID;
    public int m_verResource = 100;
    public int m_verData = 0;
    public int m_CurBookid = 0;
    public String m_BookName = "您尚未选择课本";
    public String m_GradeSem = "";
    public int Logintimes = 0;
    public int m_Hasgame = 0;
    public int m_Hasdialog = 0;
    public int m_Haslistenning = 0;
    public int m_Hasnotes = 0;
    public int m_Hasdrycargo = 0;
    public int m_Haskewen = 0;
    public int m_Haspattern = 0;
    public int m_Hassongs = 0;
    public int m_Hasvideo = 0;
    public int m_Hasspoken = 0;
    /**
     * The word, exercise and dictation flags start at 1, while every other m_Has flag starts at 0.
     */
    public int m_Hasword = 1;
    public int m_Hasexercise = 1;
    public int m_Hasdictation = 1;
    public int m_Hasdiandu = 0;
    public int m_Hastext = 0;

    public boolean m_olduser = false;
    public boolean m_checkstatus = false;
    //下载文件
    public String m_apkDetail;
    public String m_apkFilename;
    public int m_apkType;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NewUserInfo f_User = null;

    private int freecount = 0;
    private NewUserInfo() {

    }

    /**
     * Returns early when the id is unchanged, so nothing is written. Otherwise it stores the id
     * under "CurBook" with commit, which writes synchronously, unlike the apply used by setID.
     */
    public void changebookid(int id) {
        if (m_CurBookid == id)
            return;
        m_CurBookid = id;
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("CurBook", m_CurBookid);
        editor.commit();
    }

    public static NewUserInfo getInstance() {
        if (f_User == null) {
            f_User = new NewUserInfo();
        }
        return f_User;
    }

    /**
     * An id of 0 is ignored, so the default m_ID of 0 is never stored. Any other id is saved under
     * "UserID" with apply, which writes in the background.
     */
    public void setID(Context ctx, int id) {
        if (id == 0)
            return;
        m_ID = id;
        SharedPreferences preferences = ctx.getApplicationContext().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("UserID", m_ID);
        editor.apply();
    }

    public Bitmap m_WXPayQcode;
    public Bitmap m_AliPayQcode;
    public long m_QcodeCreateTime;
    public String m_WXstate;

    public String m_CurTradeNo;
    public String m_wxTradeNo;
    public String m_aliTradeNo;

    /**
     * Increments before comparing, so calls 1 to 3 return true and call 4 and every later call
     * return false. Nothing in this class resets the count.
     */
    public boolean iffree() {
        freecount++;
        return freecount < 4;
    }

    @Override
    protected void finalize() {
    }
}
