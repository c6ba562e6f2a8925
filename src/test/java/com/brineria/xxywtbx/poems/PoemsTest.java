/*
 * These tests cover textbook poems (TbgscMainActivity) and essential poems (BbgscMainActivity):
 * lists, poem screens, recite modes, recording and scoring, recitation playback and locking.
 * open() builds a poem activity straight from a JSON extra, while other tests launch home first.
 * fakeMedia installs listeners that make every source play and collect each created MediaPlayer
 * into players, which playerOf searches by data source. record() fakes the microphone by writing
 * the recorder's file and advancing the looper past the 4 s take, after which the row shows the
 * recognised answer.
 */
package com.brineria.xxywtbx.poems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.BaseActivity;
import com.brineria.xxywtbx.DataSave;
import com.brineria.xxywtbx.R;
import com.brineria.xxywtbx.alipay.PayDemoActivity;
import com.brineria.xxywtbx.application.MyApplication;
import com.brineria.xxywtbx.bbgsc.BbgscMainActivity;
import com.brineria.xxywtbx.bbgsc.BbgscUnitListActivity;
import com.brineria.xxywtbx.tbgsc.TbgscMainActivity;
import com.brineria.xxywtbx.tbgsc.TbgscUnitListActivity;
import com.brineria.xxywtbx.util.SharedUtils;
import com.water.amraudiorecorder.AMRAudioRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Poems;

public class PoemsTest extends AppTestBase {

    static final String FILES = "https://api.example/v2/Ufiles/file?bookid=301&filename=";
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set by record() to the last take's path, so the calling test can look up its player.
     */
    private String recording;

    /** Every media source plays for a second; the players the app makes are kept for checks. */
    private void fakeMedia() {
        // Must run before the activity creates players, or they are neither collected nor able to
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // File-descriptor sources reduce to their offset, so a raw resource opened by the app and
        // by assertSoundStarted compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
    }

    /** Home tile → the book's poems → the first poem: its lines, its audio downloaded, played and paused. */
    @Test
    public void textbookPoemsListAndOpenWithTheirAudio() throws Exception {
        fakeMedia();
        launch().findViewById(R.id.tbgsc_ll).performClick();
        ListView list = follow(TbgscUnitListActivity.class).findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Each entry is a title and an author joined by texts().
        assertEquals("[咏鹅 骆宾王, 画 王维, 悯农 李绅]", texts(list, R.id.tv, R.id.tv2).toString());

        list.getAdapter().getView(0, null, list).performClick();
        TbgscMainActivity poem = follow(TbgscMainActivity.class);
        assertEquals("咏鹅", ((TextView) poem.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("[鹅，鹅，鹅，, 曲项向天歌。, 白毛浮绿水，, 红掌拨清波。]", texts(rows(poem), R.id.tv).toString());

        // The download lands in the cache under the book id, "gsc" and the poem's name, and
        // playing waits for it.
        File audio = new File(MyApplication.m_cachepath + "301_gsc_yonge.wav");
        waitFor(audio::exists);
        poem.findViewById(R.id.play_iv).performClick();
        MediaPlayer player = playerOf(audio.getPath());
        assertTrue(player.isPlaying());
        // A second tap on the same button pauses rather than restarts.
        poem.findViewById(R.id.play_iv).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    /** Essential poems come from book "432", split at full-width commas, with note and translation; the list is fetched once. */
    @Test
    public void essentialPoemsListOnceAndOpenWithNoteAndTranslation() throws Exception {
        // Clearing the cached list forces the first screen to fetch it from the server.
        DataSave.bbmbs = null;
        launch().findViewById(R.id.bbgsc_ll).performClick();
        ListView list = follow(BbgscUnitListActivity.class).findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("[静夜思 李白, 登鹳雀楼 王之涣, 春晓 孟浩然]", texts(list, R.id.tv, R.id.tv2).toString());
        // asked again, the cached list is there at once, without waiting for the server
        ListView again = Robolectric.buildActivity(BbgscUnitListActivity.class).setup().get().findViewById(R.id.listview);
        assertEquals(3, again.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).performClick();
        BbgscMainActivity poem = follow(BbgscMainActivity.class);
        assertEquals("李白", ((TextView) poem.findViewById(R.id.author_tv)).getText().toString());
        // The lyric is split after each full-width comma, so two lyric lines give four rows.
        assertEquals("[床前明月光，, 疑是地上霜。, 举头望明月，, 低头思故乡。]", texts(rows(poem), R.id.tv).toString());
        assertEquals(View.VISIBLE, poem.findViewById(R.id.note_ll).getVisibility());
        assertEquals("疑：好像。举头：抬头。", ((TextView) poem.findViewById(R.id.note_tv)).getText().toString());
        assertTrue(((TextView) poem.findViewById(R.id.tran_tv)).getText().toString().startsWith("明亮的月光"));
    }

    /** Modes 1, 2, 3 star even, odd or all rows keeping the last character; a second tap ends the mode; the hint lasts 3 s. */
    @Test
    public void reciteModesStarTheirRowsAndTheHintShowsThreeSeconds() {
        Activity poem = open(TbgscMainActivity.class, "tbsc");
        ListView rows = rows(poem);
        poem.findViewById(R.id.bt1).performClick();
        // Mode 1 stars rows 0 and 2. Each of their five characters becomes ★ while the closing "，"
        // stays.
        assertEquals("[★★★★★，, 黄河入海流。, ★★★★★，, 更上一层楼。]", texts(rows, R.id.tv).toString());
        // Only starred rows offer recording.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.record_ll).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.record_ll).getVisibility());
        poem.findViewById(R.id.bt2).performClick();
        assertEquals("[白日依山尽，, ★★★★★。, 欲穷千里目，, ★★★★★。]", texts(rows, R.id.tv).toString());
        poem.findViewById(R.id.bt3).performClick();
        assertEquals("[★★★★★，, ★★★★★。, ★★★★★，, ★★★★★。]", texts(rows, R.id.tv).toString());

        poem.findViewById(R.id.bt4).performClick();
        // The hint shows the original line in tv2, and the three-second idle below hides it again.
        assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.tv2).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, row(rows, 3).findViewById(R.id.tv2).getVisibility());

        // Tapping the active mode's button again ends it and restores every line.
        poem.findViewById(R.id.bt3).performClick();
        assertEquals("[白日依山尽，, 黄河入海流。, 欲穷千里目，, 更上一层楼。]", texts(rows, R.id.tv).toString());
    }

    /** A recorded row stops after 4 s, plays back, and is right when the recognised text matches up to "，" and "。", else wrong with the line shown. */
    @Test
    public void recordedRowsAreMarkedAsTheRecognitionAnswers() throws Exception {
        fakeMedia();
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BbgscMainActivity poem = open(BbgscMainActivity.class, "bbsc");
        ListView rows = rows(poem);
        poem.findViewById(R.id.bt1).performClick();

        // The recognised "白日依山尽。" counts as right for "白日依山尽，" because the closing punctuation is
        // ignored.
        View right = record(poem, rows, 0, "白日依山尽。");
        assertEquals("白日依山尽，", ((TextView) right.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.GONE, right.findViewById(R.id.tv2).getVisibility());
        assertTrue(playerOf(recording).isPlaying());
        assertSoundStarted(poem, R.raw.correct);

        // One wrong character (木 for 目) marks the row wrong and reveals the correct line in tv2.
        View wrong = record(poem, rows, 2, "欲穷千里木。");
        assertEquals("欲穷千里木，", ((TextView) wrong.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.tv2).getVisibility());
        assertEquals("欲穷千里目，", ((TextView) wrong.findViewById(R.id.tv2)).getText().toString());
        assertSoundStarted(poem, R.raw.error);
    }

    /** A tap on another row's mic while a take runs stops it, and the take stays on its own row; its replay releases the player before. */
    @Test
    public void aTapOnAnotherRowStopsTheTakeOnItsOwnRow() throws Exception {
        fakeMedia();
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TbgscMainActivity poem = open(TbgscMainActivity.class, "tbsc");
        ListView rows = rows(poem);
        poem.findViewById(R.id.bt1).performClick();
        Poems.hearNext("白日依山尽。");
        row(rows, 0).findViewById(R.id.iv1).performClick();
        Field field = TbgscMainActivity.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        String take = ((AMRAudioRecorder) field.get(poem)).getAudioFilePath();
        Files.write(new File(take).toPath(), new byte[]{'#', '!'});
        // Tapping row 2's mic while row 0 still records ends row 0's take.
        row(rows, 2).findViewById(R.id.iv1).performClick();
        // Waits until row 0 shows its answer, then checks that row 2 is still starred.
        waitFor(() -> !texts(rows, R.id.tv).toString().equals("[★★★★★，, 黄河入海流。, ★★★★★，, 更上一层楼。]"));
        assertEquals("[白日依山尽，, 黄河入海流。, ★★★★★，, 更上一层楼。]", texts(rows, R.id.tv).toString());

        MediaPlayer played = playerOf(take);
        // Replaying row 0 must release the player that played the take earlier, which leaves it in
        // END.
        row(rows, 0).findViewById(R.id.iv2).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
    }

    /** The recitation's first start fails, its stream unreachable; once it is back, the next tap starts it. */
    @Test
    public void recitationStartsOnTheTapAfterAFailedStart() throws Exception {
        // No media info is registered here, so the first start fails for lack of a reachable
        // stream.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
        Activity[] poems = {open(TbgscMainActivity.class, "tbsc", "tb.wav"), open(BbgscMainActivity.class, "bbsc", "bb.wav")};
        // The URLs the activities play: the given audiourl with the audio name appended once more
        // as a filename parameter.
        String[] streams = {FILES + "tb.wav&filename=tb.wav", FILES + "bb.wav&filename=bb.wav"};
        for (int i = 0; i < poems.length; i++) {
            poems[i].findViewById(R.id.play_iv).performClick();
            // Registering the stream between the two taps makes it reachable for the second tap
            // only.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streams[i]), new ShadowMediaPlayer.MediaInfo(1000, 0));
            poems[i].findViewById(R.id.play_iv).performClick();
            assertTrue(playerOf(streams[i]).isPlaying());
        }
    }

    /** The essential poem's recitation stream prepares while the screen goes on: the tap returns at once, and it starts once prepared. */
    @Test
    public void essentialRecitationPreparesWithoutHoldingTheScreen() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
        Activity poem = open(BbgscMainActivity.class, "bbsc", "bb.wav");
        String stream = FILES + "bb.wav&filename=bb.wav";
        // The second MediaInfo value is a 500 ms preparation delay, so the player is ready only
        // after the idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(1000, 500));
        long before = SystemClock.uptimeMillis();
        poem.findViewById(R.id.play_iv).performClick();
        // The virtual clock has not moved, which shows the click did not wait out the preparation.
        assertEquals(before, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(playerOf(stream).isPlaying());
    }

    /** Without book status "1" only the first poem of each list opens; the others lead to the purchase screen. */
    @Test
    public void onlyTheFirstPoemOpensUntilTheBookIsActive() throws Exception {
        launch();
        // Set after launch(), so whatever home saved for the book is overwritten before the lists
        // are built.
        SharedUtils.putBookStatus(RuntimeEnvironment.getApplication(), "0");
        ListView textbook = Robolectric.buildActivity(TbgscUnitListActivity.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> textbook.getAdapter() != null);
        ListView essential = Robolectric.buildActivity(BbgscUnitListActivity.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> essential.getAdapter() != null);
        for (ListView list : new ListView[]{textbook, essential}) {
            assertEquals(View.GONE, row(list, 0).findViewById(R.id.lock_ll).getVisibility());
            assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.lock_ll).getVisibility());
            row(list, 1).performClick();
            assertEquals(PayDemoActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        SharedUtils.putBookStatus(RuntimeEnvironment.getApplication(), "1");
        // Rows built after the status change read "1" and show no lock.
        assertEquals(View.GONE, row(textbook, 2).findViewById(R.id.lock_ll).getVisibility());
        row(textbook, 2).performClick();
        assertEquals(TbgscMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps the row's record button; the "microphone" writes the file; 4 s later the row is sent and answered. */
    private View record(Activity poem, ListView rows, int position, String heard) throws Exception {
        Poems.hearNext(heard);
        row(rows, position).findViewById(R.id.iv1).performClick();
        Field field = poem.getClass().getDeclaredField("mRecorder");
        field.setAccessible(true);
        recording = ((AMRAudioRecorder) field.get(poem)).getAudioFilePath();
        Files.write(new File(recording).toPath(), new byte[]{'#', '!'});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> !((TextView) row(rows, position).findViewById(R.id.tv)).getText().toString().startsWith("★"));
        return row(rows, position);
    }

    private static <T extends Activity> T open(Class<T> type, String extra) {
        return open(type, extra, null);
    }

    /** The poem with this recitation file, when given, which the server does not have. */
    private static <T extends Activity> T open(Class<T> type, String extra, String audio) {
        String poem = "{\"title\":\"登鹳雀楼\",\"author\":\"王之涣\","
                + (audio == null ? "" : "\"audio\":\"" + audio + "\",\"audiourl\":\"" + FILES + audio + "\",") + "\"lyric\":\"白日依山尽，黄河入海流。\\r\\n欲穷千里目，更上一层楼。\"}";
        if (type == TbgscMainActivity.class) {
            poem = poem.replace("，", "，\\r\\n");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, poem);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idles first so pending setDataSource calls run, then returns the first collected player on
     * that source, or fails.
     */
    private MediaPlayer playerOf(String path) {
        shadowOf(Looper.getMainLooper()).idle();
        for (MediaPlayer player : players) {
            if (DataSource.toDataSource(path).equals(shadowOf(player).getDataSource())) {
                return player;
            }
        }
        throw new AssertionError("never played: " + path);
    }

    /** The activity's answer player has started the given raw sound. */
    private static void assertSoundStarted(Activity poem, int raw) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("mp");
        field.setAccessible(true);
        ShadowMediaPlayer sound = shadowOf((MediaPlayer) field.get(poem));
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        AssetFileDescriptor afd = poem.getResources().openRawResourceFd(raw);
        assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), sound.getDataSource());
        afd.close();
    }

    private static ListView rows(Activity poem) {
        return poem.findViewById(R.id.listview);
    }

    /** Each row's texts in the given views, joined by a space. */
    private static List<String> texts(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            }
            out.add(text.toString());
        }
        return out;
    }
}
