package com.telrirex.news;

import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.dailybrief.dto.DailyBriefFeed;
import com.telrirex.news.dailybrief.ui.DailyBriefActivity;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

/** The daily brief: a tab per brief, each a cover flow of its feed under its banner; a card opens the story. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyBriefTest extends AppTest {

    /**
     * Top-left pixel of the shown bitmap, or 0 while no bitmap drawable is set. Waits on a banner
     * colour therefore keep looping until the image arrives.
     */
    static int colour(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /**
     * Downloads and decodes the image at the URL to get the colour the banner should show. The
     * stream is closed however this ends.
     */
    static int colour(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    @Test
    public void briefShowsATabPerChildWithItsCoverFlowAndBanner() throws Exception {
        HomeActivity home = startHome().get();
        pick(home, "Daily Brief");
        DailyBriefActivity brief = next(home, DailyBriefActivity.class).get();
        ViewPager pager = (ViewPager) brief.findViewById(R.id.viewpager);
        // Page 0 holds the morning brief's cover flow and page 1 the evening's, matching the feeds
        // fetched for sections 1,2 and 3,4.
        FancyCoverFlow morning = (FancyCoverFlow) pager.getChildAt(0).findViewById(R.id.view_briefitem);
        FancyCoverFlow evening = (FancyCoverFlow) pager.getChildAt(1).findViewById(R.id.view_briefitem);
        // Each adapter is set only once its own feed has answered, so both are awaited before
        // either is read.
        idleUntil(() -> morning.getAdapter() != null && evening.getAdapter() != null);
        DailyBriefFeed first = fetch("/brief?sections=1,2", DailyBriefFeed.class);
        DailyBriefFeed second = fetch("/brief?sections=3,4", DailyBriefFeed.class);
        TabLayout tabs = (TabLayout) brief.findViewById(R.id.tabs);

        assertEquals("Evening Brief", tabs.getTabAt(1).getText());
        // The position text is 1-based. A feed of 5 items shows "1 of 5" on the first card.
        assertEquals("1 of " + first.newsItems.size(), ((TextView) pager.getChildAt(0).findViewById(R.id.txt_item_position)).getText());
        assertEquals(second.newsItems.get(0).title, ((TextView) evening.getChildAt(0).findViewById(R.id.txt_item_title)).getText());
        ImageView backdrop = (ImageView) brief.findViewById(R.id.backdrop);
        int morningBanner = colour(first.sectionImage);
        idleUntil(() -> colour(backdrop) == morningBanner);
        // Selecting the second tab must swap the shared backdrop to the evening brief's banner.
        tabs.getTabAt(1).select();
        int eveningBanner = colour(second.sectionImage);
        idleUntil(() -> colour(backdrop) == eveningBanner);

        // Index 2 is the third card. The story's position extra must point at that same item in
        // the shared store.
        morning.performItemClick(null, 2, 2);
        Intent story = shadowOf(brief).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(first.newsItems.get(2).newsID, NewsDetailStoreManager.getInstance().mNewsDetailItems
                .get(story.getIntExtra("position", -1)).newsID);
    }

    @Test
    public void aReadCardReusedForAnUnreadStoryLosesItsGreyLook() {
        HomeActivity home = startHome().get();
        pick(home, "Daily Brief");
        DailyBriefActivity brief = next(home, DailyBriefActivity.class).get();
        FancyCoverFlow morning = (FancyCoverFlow) ((ViewPager) brief.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.view_briefitem);
        idleUntil(() -> morning.getAdapter() != null);
        // Opening the first story marks it read, so its card is drawn with grey #4c4c4c text.
        morning.performItemClick(null, 0, 0);
        View card = morning.getAdapter().getView(0, null, morning);
        TextView title = (TextView) card.findViewById(R.id.txt_item_title);
        assertEquals(Color.parseColor("#4c4c4c"), title.getCurrentTextColor());

        // The same view is rebound for unread card 1. Black text and no image filter show the read
        // look is reset, not kept from the recycled view.
        morning.getAdapter().getView(1, card, morning);
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertNull(((ImageView) card.findViewById(R.id.img_item_dailybrief)).getColorFilter());
    }

    @Test
    public void briefLoadsWhenTheScreenStopsBeforeTheAnswer() {
        HomeActivity home = startHome().get();
        pick(home, "Daily Brief");
        // The volley queue is shared with the home screen, so stopping it holds back every answer
        // until start().
        RequestQueue queue = VolleyHelper.getInstance(home).mRequestQueue;
        // Nothing is answered while the queue stands: the screen stops before its tabs' answers.
        queue.stop();
        // The activity is created, paused and stopped while no request can be answered.
        ActivityController<DailyBriefActivity> controller = next(home, DailyBriefActivity.class).pause().stop();
        queue.start();
        // The answers can only arrive after the restart, so they must still reach the restarted
        // screen's tabs.
        controller.restart().start().resume();
        FancyCoverFlow flow = (FancyCoverFlow) controller.get().findViewById(R.id.view_briefitem);
        idleUntil(() -> flow.getAdapter() != null);
    }
}
