package com.brineria.xxywtbx;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    /** The launcher logs in, saves the server's book with its module flags, and home shows them. */
    @Test
    public void launchShowsHomeForTheSavedBook() throws Exception {
        MainActivity home = launch();
        String title = ((TextView) home.findViewById(R.id.title_tv)).getText().toString();
        List<String> tiles = visibleTiles(home);
        System.out.println("home: " + title + " " + tiles);
        assertEquals("一年级 上册>", title);
        assertEquals("[课本点读, 同步讲堂, 同步古诗词, 必背古诗词, 汉字笔顺, 标准写字, 个人中心]", tiles.toString());
    }

    static List<String> visibleTiles(MainActivity home) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.kbdd_ll, R.id.tbjt_ll, R.id.tbgsc_ll, R.id.bbgsc_ll, R.id.hzbscd_ll, R.id.bzzz_ll, R.id.gernzx_ll}) {
            View tile = home.findViewById(id);
            if (tile.getVisibility() == View.VISIBLE) {
                names.add(((TextView) ((android.view.ViewGroup) tile).getChildAt(0)).getText().toString());
            }
        }
        return names;
    }
}
