/*
 * Shows short or long toasts through the static application context, so callers need no context;
 * that field must be set before the first call.
 */
package com.brineria.xxywtbx.view;

import android.widget.Toast;

import com.brineria.xxywtbx.application.MyApplication;

public class ToastMaker {

    public static void showShortToast(String msg) {
        Toast.makeText(MyApplication.applicationContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(MyApplication.applicationContext, msg, Toast.LENGTH_LONG).show();
    }
}
