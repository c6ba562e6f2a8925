package ui;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Prepares a toolbar that carries its own title and back views: the default title is hidden and
 * the start inset removed, so the custom views fill the bar.
 */
public class ToolbarStyler {

    public static void apply(Activity activity, Toolbar toolbar) {
        // The base class may call setupToolbar before the layout is set.
        if (toolbar == null) return;
        toolbar.setTitle("");
        toolbar.setContentInsetsAbsolute(0, 0);
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }
}
