/*
 * Builds and shows two kinds of dialog and returns them: an alert with up to three buttons, and a
 * wait box with a spinner and text. Both report to one DialogCallBack, with the dialog and the
 * caller's tag: a button click gives the button's index in btnTexts, a cancel gives
 * onCancelDialog. setCancel applies the shared cancel rules, so a touch outside never closes
 * either kind.
 */
package com.brineria.xxywtbx.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogMaker {

    public interface DialogCallBack {
        /**
         * @param position 按钮在 btnTexts 中的下标
         */
        void onButtonClicked(Dialog dialog, int position, Object tag);

        /**
         * Called only when the dialog is cancelled, for example by the back key, not when a button
         * dismisses it.
         */
        void onCancelDialog(Dialog dialog, Object tag);
    }

    /**
     * 提示框：btnTexts 依次为确定、取消、中间按钮；showWait 时消息下方显示进度圈
     */
    public static Dialog showCommonAlertDialog(Context context, String title, String msg, String[] btnTexts,
                                               final DialogCallBack callBack, boolean showWait,
                                               boolean isCancelable, final Object tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        if (showWait) {
            builder.setView(new ProgressBar(context));
        }
        // Index i in btnTexts goes to whiches[i]: {"OK", "Cancel"} gives positive with position 0
        // and negative with position 1; texts past the third are ignored.
        final int[] whiches = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL};
        final AlertDialog dialog = builder.create();
        if (btnTexts != null) {
            for (int i = 0; i < btnTexts.length && i < whiches.length; i++) {
                final int position = i;
                dialog.setButton(whiches[i], btnTexts[i], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callBack != null) {
                            // Passes the dialog built here rather than the interface handed in, so
                            // the callback gets the same object the method returned.
                            callBack.onButtonClicked(dialog, position, tag);
                        }
                    }
                });
            }
        }
        setCancel(dialog, callBack, isCancelable, tag);
        dialog.show();
        return dialog;
    }

    /**
     * 等待框：进度圈加文字
     */
    public static Dialog showCommenWaitDialog(Context context, String msg, DialogCallBack callBack,
                                              boolean isCancelable, Object tag) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, truncated: density 1.5 gives 24 and 1.33 gives 21.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        // With no text the box holds only the spinner.
        if (!TextUtils.isEmpty(msg)) {
            TextView textView = new TextView(context);
            textView.setPadding(padding, 0, 0, 0);
            textView.setText(msg);
            layout.addView(textView);
        }
        dialog.setContentView(layout);
        setCancel(dialog, callBack, isCancelable, tag);
        dialog.show();
        return dialog;
    }

    private static void setCancel(final Dialog dialog, final DialogCallBack callBack, boolean isCancelable,
                                  final Object tag) {
        dialog.setCancelable(isCancelable);
        // Always false whatever isCancelable says, so only the back key can cancel.
        dialog.setCanceledOnTouchOutside(false);
        if (callBack != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    callBack.onCancelDialog(dialog, tag);
                }
            });
        }
    }
}
