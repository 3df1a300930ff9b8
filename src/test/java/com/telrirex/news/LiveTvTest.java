/*
 * Opens Live TV from the drawer, registers the stream URL with ShadowMediaPlayer as 60 s long and
 * ready with no delay, and builds LiveTvActivity from the intent the home screen started. The main
 * test checks autoplay, pause and the button's text, and a seek. It then checks that landscape
 * hides the lower container and action bar and sets the fullscreen flag, that portrait restores
 * them, and that a related video opens the detail screen with the matching stored item. A second
 * test stops the server before the activity starts and expects the spinner to end with the
 * loading-error toast, restarting the server in finally.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.views.TextureVideoView;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;
import com.telrirex.news.video.dto.VideoItem;
import com.telrirex.news.video.ui.LiveTvActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import server.StandInServer;

/** Live TV: the server's video item played through the framework's MediaPlayer, its controller, rotation and related videos. */
public class LiveTvTest extends AppTest {

    private static void rotate(ActivityController<LiveTvActivity> controller, String orientation) {
        // Sets the orientation qualifier and passes a copy of the resulting configuration, so the
        // activity goes through configurationChange as on a real rotation.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
    }

    @Test
    public void liveTvPlaysPausesSeeksGoesFullScreenAndOpensARelatedVideo() throws Exception {
        HomeActivity home = startHome().get();
        pick(home, "Live TV");
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The intent's url extra, made relative, gives the same video item the activity loads.
        VideoItem video = fetch(intent.getStringExtra("url").replace(StandInServer.BASE, ""), VideoItem.class);
        // The host's player knows the stream: a minute long, ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.parse(video.videoUrl)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The activity is built only after addMediaInfo, so its player finds the stream already
        // registered.
        ActivityController<LiveTvActivity> controller = Robolectric.buildActivity(LiveTvActivity.class, intent).setup();
        LiveTvActivity tv = controller.get();
        idleUntil(() -> tv.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        TextureVideoView player = (TextureVideoView) tv.findViewById(R.id.texture_video_view);
        assertTrue(player.isPlaying());

        Button playPause = (Button) tv.findViewById(R.id.btn_play_pause);
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertEquals(tv.getString(R.string.video_play), playPause.getText());
        SeekBar seekBar = (SeekBar) tv.findViewById(R.id.seek_bar);
        // The wait expects progress to scale to the duration as progress × 60000 / 1000, so 500
        // gives 30000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        idleUntil(() -> player.getCurrentPosition() == 30000);

        rotate(controller, "+land");
        assertEquals(View.GONE, tv.findViewById(R.id.other_vew_container).getVisibility());
        assertFalse(tv.getSupportActionBar().isShowing());
        assertTrue((tv.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        rotate(controller, "+port");
        assertEquals(View.VISIBLE, tv.findViewById(R.id.other_vew_container).getVisibility());
        assertTrue(tv.getSupportActionBar().isShowing());

        FancyCoverFlow related = (FancyCoverFlow) tv.findViewById(R.id.fancy_cover);
        assertEquals(video.relatedNews.size(), related.getAdapter().getCount());
        // Item 1 is clicked; the detail intent's position indexes NewsDetailStoreManager's list,
        // and the item there must be the second related story.
        related.performItemClick(null, 1, 1);
        Intent detail = shadowOf(tv).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(video.relatedNews.get(1).newsID, NewsDetailStoreManager.getInstance().mNewsDetailItems
                .get(detail.getIntExtra("position", -1)).newsID);
    }

    @Test
    public void unreachableServerEndsTheSpinnerWithAMessage() {
        HomeActivity home = startHome().get();
        pick(home, "Live TV");
        // Stopped after the drawer pick but before next builds the activity, so the activity's own
        // request fails; finally puts a running server back in sServer even when an assertion
        // fails.
        sServer.stop();
        try {
            LiveTvActivity tv = next(home, LiveTvActivity.class).get();
            idleUntil(() -> tv.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            assertEquals(tv.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
        } finally {
            sServer = StandInServer.start();
        }
    }
}
