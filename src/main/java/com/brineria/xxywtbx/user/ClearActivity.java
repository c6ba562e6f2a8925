/*
 * Screen that, after the user confirms, deletes the app's stored files. Tapping the row opens a
 * confirmation dialog, and confirming shows a wait dialog and starts a background thread. That
 * thread runs deleteFile on the files directory and then dismisses the wait dialog.
 */
package com.brineria.xxywtbx.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.view.BaseDialog;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clear)
public class ClearActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.ll1)
    private LinearLayout ll1;
    @ViewInject(R.id.left_ll)
    LinearLayout left_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("清除缓存");
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The wait dialog is shown before the thread starts so the user sees
                        // progress while files are removed.
                        final Dialog dialog2 = showWaitDialog("", true, null);
                        // Deletion runs off the UI thread so large trees do not freeze the screen.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteFile(getApplicationContext().getFilesDir());//删除
                                if (dialog2 != null &&
                                        dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                            }
                        });
                        thread.start();
                    }
                };

                DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                // The message says the cache saves data traffic and asks for confirmation. "确定"
                // runs the deletion and "取消" only closes the dialog.
                BaseDialog.getDialog(ClearActivity.this,
                        "缓存的存在将为您节省流量，"
                                + "确定要清空吗？", null,
                        null, "确定", listener, "取消",
                        listener2, false, false).show();
            }
        });
    }

    /**
     * Walks the tree depth-first and deletes only regular files; directories, including nested
     * ones, are left in place, empty. A failed delete is ignored and the walk continues.
     */
    public void deleteFile(File file) {
        File[] listFile = file.listFiles();
        for (File f : listFile) {
            System.out.println(file.getName());//获取文件名字
            if (f.isDirectory()) {
                deleteFile(f);//递归删除文件夹里的所有文件
            } else {
                f.delete();//删除文件
            }
        }
    }
}
