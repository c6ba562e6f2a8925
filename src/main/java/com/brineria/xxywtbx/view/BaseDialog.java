/*
 * Builds an AlertDialog from optional parts in one call: a null view or button text leaves that
 * part out, and a null msg moves the title into the body. The short overload turns both cancel
 * flags on. The dialog is returned without being shown.
 */
package com.brineria.xxywtbx.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 标题、消息、自定义 View 和两个按钮的提示框，未设置的部分不显示
 */
public class BaseDialog extends AlertDialog {

    protected BaseDialog(Context context) {
        super(context);
    }

    public static BaseDialog getDialog(Context context, String title, String msg, View view,
                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                       String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The back key and a touch outside both close the dialog.
        return getDialog(context, title, msg, view, positiveText, positiveListener,
                negativeText, negativeListener, true, true);
    }

    public static BaseDialog getDialog(Context context, String title, String msg, View view,
                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                       String negativeText, DialogInterface.OnClickListener negativeListener,
                                       boolean cancelable, boolean canceledOnTouchOutside) {
        BaseDialog dialog = new BaseDialog(context);
        // 只有一段文字时作为消息显示，不被标题栏截断
        if (msg == null) {
            // E.g. getDialog(ctx, "Saved", null, ...) shows "Saved" as body text with no title.
            dialog.setMessage(title);
        } else {
            dialog.setTitle(title);
            dialog.setMessage(msg);
        }
        if (view != null) {
            dialog.setView(view);
        }
        if (positiveText != null) {
            // A null listener is allowed; the button then only closes the dialog.
            dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
