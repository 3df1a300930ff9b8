/*
 * Starts DeepLinkingActivity with ACTION_VIEW intents and checks which NewsDetailActivity intent
 * it starts before it finishes. The first test stops the server before opening, so the
 * configuration download fails and a snackbar offers a retry. It restarts the server, taps retry,
 * and expects story 2001's id and type both in the extras and in NewsDetailStoreManager. The
 * second test uses a link with no type or id segments and expects id 1 of type 1.
 */
package com.telrirex.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telrirex.news.deeplinking.DeepLinkingActivity;
import com.telrirex.news.stories.dto.StoryItem;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StandInServer;

/** A link whose last two path segments carry the story's type and id opens that story. */
public class DeepLinkTest extends AppTest {

    private static Activity open(String link) {
        return Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void sharedLinkDownloadsTheConfigurationAfterARetryThenOpensTheStory() throws Exception {
        // The share link is read from the server's story 2001 before the server is stopped, since
        // fetch needs it running.
        String link = fetch("/article/2001", StoryItem.class).shareLink;
        sServer.stop();
        Activity activity = open(link);
        idleUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        // The restarted server goes back into sServer before retry is tapped, so the retried
        // download has a server to reach.
        sServer = StandInServer.start();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();

        idleUntil(activity::isFinishing);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2001L, detail.getLongExtra("newsId", 0));
        assertEquals(2, detail.getIntExtra("contentType", 0));
        assertEquals(2001L, NewsDetailStoreManager.getInstance().mNewsDetailItems.get(0).newsID);
    }

    @Test
    public void linkWithoutATypeAndAnIdAsksForStoryOneOfTypeOne() {
        Activity activity = open(StandInServer.BASE + "/share/latest");
        idleUntil(activity::isFinishing);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("newsId", 0));
        assertEquals(1, detail.getIntExtra("contentType", 0));
    }
}
