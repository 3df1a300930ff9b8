/*
 * Exercises the story screen, NewsDetailActivity, opened from a list on the home screen or a
 * drawer section. openStory finds the story by title, scrolling if needed, and clicks it. next()
 * then builds the screen from the intent that was recorded. article() waits for the web view's
 * data and calls onPageFinished itself, since the shadow WebView only records what it was given.
 * Expected values come from JSON fetched from StandInServer. Two tests stop the shared sServer to
 * cause failures and start a new one before they end, so later tests still have a server.
 * stories(), article() and firstStory() are also used by ShareTest.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.find;
import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.openSection;
import static com.telrirex.news.Steps.pages;
import static com.telrirex.news.Steps.shownFragment;
import static com.telrirex.news.Steps.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.telrirex.news.common.PreferenceManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.settings.ui.SettingsActivity;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.dto.NewsDetailItem;
import com.telrirex.news.stories.dto.StoryItem;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.stream.Collectors;

import server.StandInServer;

/** The story screen: the article, its pager, footer buttons, links, related stories, photos and videos. */
public class StoryDetailTest extends AppTest {

    /** Taps the story on the drawer section's screen and starts the story screen it asks for. */
    static NewsDetailActivity openStory(HomeActivity activity, String title) {
        // find() scrolls the list up to 30 times to reach the title; the click only records an
        // intent, and next() builds the screen from it.
        find(shownPage(activity), R.id.news_item_view, title).performClick();
        return next(activity, NewsDetailActivity.class).get();
    }

    /** Waits for the article in the shown page and lets its web view finish the page. */
    static WebView article(NewsDetailActivity activity) {
        // shownPage stays null until the page has its view, so both conditions are needed before
        // the web view is read.
        idleUntil(() -> shownPage(activity) != null && shadowOf((WebView) shownPage(activity).findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        WebView web = shownPage(activity).findViewById(R.id.webView);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // Running the client's finish callback with the page's base URL lets whatever the fragment
        // does after load happen under the test.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.baseUrl);
        frames();
        return web;
    }

    /** India's text stories on its first page. */
    static List<NewsItem> stories() throws Exception {
        // Keeps the order of the section's first page, so get(0) and get(1) are the first and
        // second text stories.
        return ReadingTest.section(1, 0).news.stream().filter(item -> item.newsType == 1).collect(Collectors.toList());
    }

    static NewsDetailActivity firstStory() throws Exception {
        HomeActivity home = startHome().get();
        return openStory(home, stories().get(0).title);
    }

    @Test
    public void articleShowsTheStoryWithRelatedStoriesAndSuggestedTopics() throws Exception {
        NewsDetailActivity activity = firstStory();
        StoryItem story = fetch("/article/" + stories().get(0).newsID, StoryItem.class);
        WebView web = article(activity);

        // The story HTML is loaded against a page in the app's assets.
        assertEquals("file:///android_asset/storyPage.html", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(pages(web).contains(story.newsDetail.title));
        assertTrue(pages(web).contains(story.newsDetail.description));
        View page = shownPage(activity);
        // The first related-story row and the first suggested topic match the fetched article, and
        // there is one topic view per suggested topic.
        assertEquals(story.newsDetail.relatedNews.get(0).title, Launch.texts(page.findViewById(R.id.related_news_list), R.id.txt_title).get(0));
        List<String> topics = Launch.texts(page.findViewById(R.id.linear_suggested_topics), R.id.txt_topic_name);
        assertEquals(story.suggestedTopic.size(), topics.size());
        assertTrue(topics.contains(story.suggestedTopic.get(0).title));
    }

    @Test
    public void swipingShowsTheNextStory() throws Exception {
        NewsDetailActivity activity = firstStory();
        article(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Moves the story pager one page on; the test expects that page to hold the second text
        // story.
        pager.setCurrentItem(pager.getCurrentItem() + 1);

        String next = stories().get(1).title;
        // Waits for the new page's web view to get its data; article() then finishes that page.
        idleUntil(() -> shadowOf((WebView) shownPage(activity).findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(pages(article(activity)).contains(next));
    }

    @Test
    public void fontSizeSeekBarResizesTheArticleAndIsKept() throws Exception {
        NewsDetailActivity activity = firstStory();
        WebView web = article(activity);
        shownPage(activity).findViewById(R.id.imgFontSize).performClick();

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.fontSeekBar)).setProgress(95);
        assertEquals("javascript:changeDescriptionFont(\"24\")", shadowOf(web).getLastLoadedUrl());
        assertEquals(24, PreferenceManager.getInstance(activity).getWebViewFontSize());
    }

    @Test
    public void readLaterAddsAndRemovesTheStory() throws Exception {
        NewsDetailActivity activity = firstStory();
        article(activity);
        View readLater = shownPage(activity).findViewById(R.id.imgFavorite);
        long id = stories().get(0).newsID;

        // The same button toggles: the first click adds the story to read-later, the second
        // removes it, each with its own toast.
        readLater.performClick();
        assertEquals(activity.getString(R.string.added_read_later), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> FavoriteHelper.getInstance().getFavoriteNewsList().stream().anyMatch(item -> item.newsID == id));
        readLater.performClick();
        assertEquals(activity.getString(R.string.remove_read_later), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> FavoriteHelper.getInstance().getFavoriteNewsList().isEmpty());
    }

    @Test
    public void commentsOpenTheStorysThread() throws Exception {
        NewsDetailActivity activity = firstStory();
        article(activity);
        shownPage(activity).findViewById(R.id.imgComment).performClick();

        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), comments.getComponent().getClassName());
        String url = comments.getStringExtra("web_url");
        // The comments address sits under /pages/comments on the server and names the story as
        // story- followed by its id.
        assertTrue(url, url.startsWith(StandInServer.BASE + "/pages/comments?") && url.contains("story-" + stories().get(0).newsID));
    }

    @Test
    public void articleLinkOpensInTheWebPageScreen() throws Exception {
        NewsDetailActivity activity = firstStory();
        WebView web = article(activity);
        String link = StandInServer.BASE + "/story/" + stories().get(1).newsID;
        // True means the story's web client took the link itself instead of letting the web view
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

        // The link opens in SettingsActivity, whose web view then loads it.
        SettingsActivity screen = next(activity, SettingsActivity.class).get();
        idleUntil(() -> link.equals(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl()));
    }

    @Test
    public void relatedStoryOpensInItsOwnPager() throws Exception {
        NewsDetailActivity activity = firstStory();
        article(activity);
        List<NewsDetailItem.ReleatedNews> related = fetch("/article/" + stories().get(0).newsID, StoryItem.class).newsDetail.relatedNews;
        // Starts at index 1 and stops at the first text story that follows a non-text item. For
        // example, with types 1, 2, 1, index 1 fails because its type is 2, and index 2 is type 1
        // after a type 2, so tapped is 2. If no such item exists, get() runs off the list.
        int tapped = 1;
        while (related.get(tapped).newsType != 1 || related.get(tapped - 1).newsType == 1) {
            tapped++;
        }
        RecyclerView list = shownPage(activity).findViewById(R.id.related_news_list);
        // Scrolling binds the row and frames() lays it out; only attached child views can be
        // clicked, so the loop looks among them.
        list.scrollToPosition(tapped);
        frames();
        String title = related.get(tapped).title;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Launch.texts(list.getChildAt(i), R.id.txt_title).contains(title)) {
                list.getChildAt(i).performClick();
            }
        }

        // Tapping a related story loads it in a pager of its own; the test waits for that page's
        // web view data.
        idleUntil(() -> shownPage(activity) != null && shadowOf((WebView) shownPage(activity).findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(pages(article(activity)).contains(title));
    }

    @Test
    public void photoGalleryShowsItsImagesAndCaptions() throws Exception {
        HomeActivity home = openSection("Photos");
        News photos = fetch("/photos?page=0", News.class);
        // Waits until the Photos list shows the gallery before tapping it.
        idleUntil(() -> ReadingTest.titles(home).contains(photos.news.get(0).title));
        NewsDetailActivity activity = openStory(home, photos.news.get(0).title);

        // A photo gallery's screen is titled after its section.
        assertEquals("Photos", activity.getSupportActionBar().getTitle());
        News gallery = fetch("/photo/" + photos.news.get(0).newsID, News.class);
        // An empty caption means the gallery has not loaded yet.
        idleUntil(() -> shownPage(activity) != null && !Launch.texts(shownPage(activity), R.id.txt_photo_caption).get(0).isEmpty());
        // The counter reads as 1 of the number of photos in the gallery.
        assertEquals("1 of " + gallery.news.size(), Launch.texts(shownPage(activity), R.id.txt_photo_count).get(0));
        assertEquals(gallery.news.get(0).title, Launch.texts(shownPage(activity), R.id.txt_photo_caption).get(0));
        ((ViewPager) shownPage(activity).findViewById(R.id.photo_pager)).setCurrentItem(1);
        assertEquals(gallery.news.get(1).title, Launch.texts(shownPage(activity), R.id.txt_photo_caption).get(0));
    }

    @Test
    public void videoPageShowsTheVideoAndMoreVideos() throws Exception {
        HomeActivity home = openSection("Videos");
        News videos = fetch("/videos?page=0", News.class);
        idleUntil(() -> ReadingTest.titles(home).contains(videos.news.get(0).title));
        NewsDetailActivity activity = openStory(home, videos.news.get(0).title);

        // Waits for the adapter of the fancy_cover list of videos to be set.
        idleUntil(() -> shownPage(activity) != null && ((android.widget.AdapterView<?>) shownPage(activity).findViewById(R.id.fancy_cover)).getAdapter() != null);
        assertEquals(videos.news.get(0).title, Launch.texts(shownPage(activity), R.id.txt_video_title).get(0));
    }

    @Test
    public void failedStoryRequestSaysSo() throws Exception {
        HomeActivity home = startHome().get();
        String title = stories().get(0).title;
        // With the server stopped, the article request fails; finally starts a new server so the
        // following tests have one.
        sServer.stop();
        try {
            NewsDetailActivity activity = openStory(home, title);
            idleUntil(() -> activity.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast()));
            // After the failure, the progress bar is hidden.
            assertEquals(View.GONE, shownPage(activity).findViewById(R.id.progressBar).getVisibility());
        } finally {
            sServer = StandInServer.start();
        }
    }

    @Test
    public void answerWithoutDetailsLeavesTheStoryPageBlank() throws Exception {
        HomeActivity home = startHome().get();
        String title = stories().get(0).title;
        // Here the failure is only used to get the screen into its error state before the server
        // is back.
        sServer.stop();
        NewsDetailActivity activity = openStory(home, title);
        try {
            idleUntil(() -> activity.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            sServer = StandInServer.start();
        }
        // The first answer that arrives has no details.
        ((NewsDetailFragment) shownFragment(activity)).onDownloadSuccess(new StoryItem());
        // A StoryItem with no detail adds no suggested-topic views.
        assertEquals(0, ((ViewGroup) shownPage(activity).findViewById(R.id.linear_suggested_topics)).getChildCount());
    }

    @Test
    public void storyScreenRecreatedWithoutItsListGoesHome() throws Exception {
        HomeActivity home = startHome().get();
        find(shownPage(home), R.id.news_item_view, stories().get(0).title).performClick();
        ActivityController<NewsDetailActivity> story = next(home, NewsDetailActivity.class);
        // Rebuilding the screen without the list it was opened from makes it finish and start
        // HomeActivity.
        story.recreate();

        assertTrue(story.get().isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(story.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
