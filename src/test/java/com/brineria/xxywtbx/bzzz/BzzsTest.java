/*
 * One test follows the home writing tile into BzzsMainActivity and checks its VideoView through
 * the shadow: the resource URI, playback on prepare, controls on completion and back finishing.
 * Robolectric plays no video, so the test prepares its own MediaPlayer with registered media info
 * and hands it to the listeners the activity installed.
 */
package com.brineria.xxywtbx.bzzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brineria.xxywtbx.AppTestBase;
import com.brineria.xxywtbx.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class BzzsTest extends AppTestBase {

    /** The home tile opens the bundled writing video, which plays once prepared and shows its controls at the end. */
    @Test
    public void homeTileOpensThePlayingWritingVideo() throws Exception {
        launch().findViewById(R.id.bzzz_ll).performClick();
        BzzsMainActivity bzzs = follow(BzzsMainActivity.class);
        ShadowVideoView video = shadowOf((VideoView) bzzs.findViewById(R.id.video_view));
        // The assertion fails whenever the generated id of the raw video changes.
        assertEquals(2131623936, R.raw.bzzz_video);
        Uri uri = Uri.parse(video.getVideoURIString());
        assertEquals("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.bzzz_video, uri.toString());

        // Registering a 3000 ms clip for exactly this URI lets the shadow player accept
        // setDataSource and prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bzzs, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(bzzs, uri);
        player.prepare();
        // The activity's own prepared listener must start the player it is given.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());

        // The controller is private to the activity, so it is read by reflection.
        MediaController controller = ReflectionHelpers.getField(bzzs, "controller");
        controller.setMediaPlayer((VideoView) bzzs.findViewById(R.id.video_view)); // as the opened VideoView does on a device
        // The completion listener must show the controller once it is bound to the video.
        video.getOnCompletionListener().onCompletion(player);
        assertTrue(controller.isShowing());

        bzzs.findViewById(R.id.back_tv).performClick();
        assertTrue(bzzs.isFinishing());
    }
}
