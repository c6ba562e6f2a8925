/*
 * Shows a dialog with a WeChat login QR code and reports the resulting authorization code to a
 * listener. The constructor starts the different-device OAuth flow at once, so the QR code may
 * arrive before or after Show is called. WXCodeListener receives the SDK callbacks: it draws the
 * QR image with a logo overlay, prompts after a scan, and on finish dismisses the dialog and
 * passes the code on. Every dismissal, whether from the close button or a finished auth, runs the
 * dismiss listener. That listener removes the SDK listeners and stops and detaches the auth
 * session.
 */
package com.brineria.xxywtbx.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.util.Transformfunc;

public class CodeDialog {
    private final Dialog m_Dialog;
    /**
     * Empty until onAuthFinish stores the code from the SDK.
     */
    private String m_WXCode;
    Context m_context;
    private final IDiffDevOAuth m_oauth;
    private final OnCodedlgListener m_listener;
    private final View m_View;
    private final TextView m_tvTitle;
    private final ProgressBar m_pbCode;
    private final ImageView m_ivQRCode;

    public interface OnCodedlgListener{
        void onResult(OAuthErrCode oauthErrCode, String wxcode);
    }

    public CodeDialog(Context context, final String uuid,
                           String noncestr, String timestamp, OnCodedlgListener listener) {
        m_context = context;
        m_listener = listener;
        m_Dialog = new Dialog(m_context, R.style.DialogTools);
        m_View = LayoutInflater.from(m_context).inflate(R.layout.dialog_code, null);
        m_pbCode = m_View.findViewById(R.id.pbCode);
        m_tvTitle = m_View.findViewById(R.id.tvTitle);
        m_ivQRCode = m_View.findViewById(R.id.ivQRCode);

        m_WXCode = "";
        m_oauth = DiffDevOAuthFactory.getDiffDevOAuth();

        // Requests the user-info scope with the app id from DataSave; the caller's three strings
        // are forwarded unchanged in the order shown.
        m_oauth.auth(DataSave.wx_app_id, "snsapi_userinfo",
                uuid, noncestr, timestamp, new WXCodeListener());

        Button btClose = m_View.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_Dialog.isShowing()){
                    m_Dialog.dismiss();
                }
            }
        });

        // The spinner and "generating" title stay until a QR image arrives; if the bytes are null
        // they never change.
        m_pbCode.setVisibility(View.VISIBLE);
        m_tvTitle.setText("正在生成二维码...");

        // Tearing down here means no callbacks reach this dialog after it closes, so a new
        // CodeDialog is needed for another attempt.
        m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_oauth.removeAllListeners();
                m_oauth.stopAuth();
                m_oauth.detach();
            }
        });
    }

    public void Show(){
        if(m_Dialog==null||m_Dialog.getWindow() ==null){
            return;
        }
        // 720 px is used only when no WindowManager is available; the dialog is 90% of that width,
        // so a 1080 px screen gives 972 px, and the height wraps its content.
        int dialogWidth = 720;
        WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if(null!=wm){
            wm.getDefaultDisplay().getMetrics(dm);
            dialogWidth = dm.widthPixels;
        }
        m_Dialog.getWindow().setContentView(m_View);
        m_Dialog.getWindow().setLayout((int) (dialogWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the back key does nothing; only the close button or a finished auth
        // closes it.
        m_Dialog.setCancelable(false);
        m_Dialog.getWindow().setDimAmount(0.7f);
        m_Dialog.show();
    }

    private class WXCodeListener implements OAuthListener {

        @Override
        public void onAuthGotQrcode(String s, byte[] bytes) {
            if(bytes!=null) {
                // The logo is rendered at 400x400 and passed with factor 0.2. Both source bitmaps
                // are recycled once the combined bitmap exists, so only qrBitmap stays in use.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Bitmap logo = Transformfunc.getBitmapFromVectorDrawable(m_context,
                        R.drawable.ic_wechatg, 400, 400, true);
                Bitmap qrBitmap = Transformfunc.addQRCodeLogo(bitmap, logo, 0.2f);
                bitmap.recycle();
                logo.recycle();
                m_ivQRCode.setImageBitmap(qrBitmap);
                m_pbCode.setVisibility(View.GONE);
                m_tvTitle.setText("扫码完成前请勿退出此页面");
            }
        }

        @Override
        public void onQrcodeScanned() {
            // Fired when the phone has scanned the code but the user has not yet confirmed.
            Toast.makeText(m_context, "请同意微信授权。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthFinish(OAuthErrCode oauthErrCode, String wxcode) {
            // The code is stored and the dialog dismissed before the listener runs, so teardown
            // has already happened when onResult sees the error code and code.
            m_WXCode = wxcode;
            if(m_Dialog.isShowing()){
                m_Dialog.dismiss();
            }
            if(m_listener!=null){
                m_listener.onResult(oauthErrCode, m_WXCode);
            }
        }
    }
}
