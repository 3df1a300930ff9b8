/*
 * Serves as the shared base screen: onCreate sets up a shell layout with a content frame and an ad
 * strip, and subclasses add their own layout into that frame through setLayout. Fragments report
 * back through the BaseFragment callback interfaces. A news click filters the list down to the
 * clicked item's type, hands the list to the NewsDetailStoreManager singleton and opens the detail
 * screen. An ad id change builds a new banner into the ad strip, and an ad listener shows or hides
 * the strip. Search helpers style a SearchView and fill its suggestions from a network call.
 * Facebook and Google sign-in results either send a local broadcast or show a toast.
 */
package com.telrirex.news.common.ui;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.telrirex.news.R;
import com.telrirex.news.common.FacebookHelper;
import com.telrirex.news.common.GooglePlusManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.search.SearchConnectionManager;
import com.telrirex.news.search.dto.Suggestion;
import com.telrirex.news.search.ui.SearchActivity;
import com.telrirex.news.search.ui.adapter.SearchSuggestionAdapter;
import com.telrirex.news.social.ui.SocialSharingDialogFragment;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.ActionBar, BaseFragment.ItemClickListener, BaseFragment.AdIdChangeListener, Constants.BundleKeys, Constants.ArticleType,
        FacebookHelper.FacebookListener, GooglePlusManager.GooglePlusLoginListener {


    protected SearchView mSearchView;
    protected Toolbar mSearchToolBar;
    private FrameLayout mBaseContainer;
    protected LinearLayout mLinearAdsContainer;
    private PublisherAdView mAdView;
    protected boolean mIsSearch;
    /**
     * This class never assigns this field; it only passes it to the detail screen as
     * "category_title".
     */
    protected String mBaseCategoryTitle;
    /**
     * Replaced as a whole by each successful suggestion response that has a list.
     */
    protected List<String> mSearchResultList = new ArrayList<String>();
    /**
     * The literal is replaced in onCreate by the string resource, and later by onHomeNewsItemClick
     * or onTabSelected; the detail screen receives it as "title".
     */
    protected String mNewsCategoryTitle = "News";
    /**
     * Cleared on every news click; nothing in this class sets it back to true.
     */
    protected boolean mIsRefreshNeeded = true;
    /**
     * Both request codes are matched in onActivityResult to route Google sign-in results.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int ACTIVITY_AUTH_REQUEST_CODE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, or the two findViewById calls below return null.
        setContentView(R.layout.activity_base);
        mBaseContainer = (FrameLayout) findViewById(R.id.container);
        mLinearAdsContainer = (LinearLayout) findViewById(R.id.linear_ads);
        mNewsCategoryTitle = getResources().getString(R.string.news);

    }

    /**
     * Inflates the layout into the content frame and attaches it there, so call it only after
     * onCreate has set mBaseContainer.
     */
    protected void setLayout(int layoutId) {
        getLayoutInflater().inflate(layoutId, mBaseContainer);
    }

    @Override
    public void setActionBarTitle(String title) {
    }

    @Override
    public void showOrHideActionBar(boolean show) {
    }

    @Override
    public void onNewsItemClick(News news, int position) {
        mIsRefreshNeeded = false;

        List<NewsItem> filteredNews = new ArrayList<>();

        // Only stories, photos and videos are filtered; any other type leaves filteredNews empty,
        // so the position put in the bundle becomes -1.
        switch (news.news.get(position).newsType) {
            case STORY:
                filteredNews = filterNewsItemBasedOnNewsType(news, news.news.get(position).newsType);
                break;

            case PHOTO:
                filteredNews = filterNewsItemBasedOnNewsType(news, news.news.get(position).newsType);
                break;

            case VIDEO:
                filteredNews = filterNewsItemBasedOnNewsType(news, news.news.get(position).newsType);
                break;
        }


        Intent newsDetailIntent = new Intent(BaseActivity.this, NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        // The filtered list travels through the singleton rather than the bundle, and each click
        // overwrites it.
        NewsDetailStoreManager.getInstance().mNewsDetailItems = filteredNews;
        // The filtered list holds the same item references as news.news, so indexOf finds the
        // clicked item. Example: types [A, B, A, A] with a click at position 3 give a filtered
        // list of items 0, 2 and 3, so the index is 2.
        bundle.putInt("position", filteredNews.indexOf(news.news.get(position)));
        bundle.putString("title", mNewsCategoryTitle);
        bundle.putString("category_title", mBaseCategoryTitle);
        // The "topicTitle" key is put only when the flag is true; otherwise the bundle has no such
        // key.
        if (news.topicViewed)
            bundle.putBoolean("topicTitle", true);
        bundle.putInt("contentType", news.news.get(position).newsType);
        newsDetailIntent.putExtras(bundle);
        startActivity(newsDetailIntent);
        // The visit is recorded after the detail screen has been requested.
        PreferenceHelper.getInstance(this).addToVisitedNews(news.news.get(position).newsID);
    }

    /**
     * Copies the list, then walks the original and removes from the copy, so removal never changes
     * the list being iterated. Items of type 0 are always dropped, so a newsType of 0 returns an
     * empty list. Example: types [1, 2, 1, 0] with newsType 1 keep items 0 and 2.
     */
    public List<NewsItem> filterNewsItemBasedOnNewsType(News news, int newsType) {
        List<NewsItem> newsItemList = new ArrayList<>();
        newsItemList.addAll(news.news);
        for (NewsItem item : news.news)
            if (item.newsType == 0 || item.newsType != newsType) newsItemList.remove(item);
        return newsItemList;
    }

    @Override
    public void onVideoItemClick(NewsItem newsItem) {

    }

    @Override
    public void onPhotoItemClick(NewsItem newsItem) {

    }

    @Override
    public void onViewAllClick(NewsItem newsItem) {

    }

    @Override
    public void setAdVisibility(int value) {
        // The value is a View visibility constant such as View.GONE.
        mLinearAdsContainer.setVisibility(value);
    }

    @Override
    public void setIshomeFragment(boolean isHomeFragment) {

    }

    @Override
    public void downloadLoginUserTopics() {
        startService(new Intent(this, MyTopicService.class));
    }

    @Override
    public void myFeedClickListener() {

    }

    @Override
    public void onAdIdChange(String adId) {
        loadBannerAds(adId);

    }

    protected void loadBannerAds(String adId) {

        mAdView = new PublisherAdView(this);
        mAdView.setAdSizes(AdSize.SMART_BANNER);

        mAdView.setAdUnitId(adId);

        mLinearAdsContainer.removeAllViews();
        mLinearAdsContainer.addView(mAdView);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        // The listener is set before loadAd, so the first load result already reaches it.
        mAdView.setAdListener(mAdListener);

        mAdView.loadAd(adRequest);

    }


    /**
     * Hides the ad strip when a load fails and shows it when a load succeeds.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (mAdView != null) {
                mLinearAdsContainer.setVisibility(View.GONE);
            }

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (mAdView != null) {

                mLinearAdsContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Depends on the platform SearchView holding child views with the ids search_src_text and
     * search_plate, which are looked up by name.
     */
    protected void setSearchTextColour(SearchView searchView) {
        int searchTextId = searchView.getContext().getResources().
                getIdentifier("android:id/search_src_text", null, null);
        EditText searchText = (EditText) searchView.findViewById(searchTextId);
        searchText.setTextColor(getResources().getColor(android.R.color.black));
        searchText.setBackground(null);
        // Sets the keyboard's action key to Search.
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        View view = searchView.findViewById(searchPlateId);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    protected SearchSuggestionAdapter getSuggestionAdapter(List<String> suggestions) {

        // CursorAdapter needs an "_id" column; "text" holds the suggestion.
        String[] columnNames = {"_id", "text"};

        MatrixCursor cursor = new MatrixCursor(columnNames);
        int id = 0;
        String[] row = new String[2];

        // Ids run from 0 upward. Example: ["a", "b"] give the rows (0, a) and (1, b); an empty
        // list gives an empty cursor.
        for (String item : suggestions) {
            row[0] = Integer.toString(id++);
            row[1] = item;
            cursor.addRow(row);
        }

        String[] from = {"text"};
        int[] to = {R.id.suggestion_text};

        return new SearchSuggestionAdapter(
                BaseActivity.this,
                R.layout.adapter_suggestion_item,
                cursor,
                from,
                to, 0, suggestions);
    }

    /**
     * Swaps the close icon by reading SearchView's private mCloseButton field through reflection;
     * if the field is missing or can't be read, the error is logged and the default icon stays.
     */
    protected void setSearchIcons(SearchView searchView) {
        try {
            Field mCloseButtonField = SearchView.class.getDeclaredField("mCloseButton");
            mCloseButtonField.setAccessible(true);
            ImageView mCloseButton = (ImageView) mCloseButtonField.get(searchView);
            mCloseButton.setImageResource(R.drawable.ic_close);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("SearchView", e.getMessage(), e);
        }

    }

    protected void showSearchActivity(String query) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_query", query);
        startActivity(intent);

    }

    /**
     * Without a network no request is made, and the last suggestions remain. The response handler
     * needs mSearchView to be set already, and it does nothing once the activity is finishing.
     */
    protected void downloadSuggestionList(String newText) {
        if (Network.isAvailable(this)) {
            SearchConnectionManager.downloadSearchSuggestions(this, newText, new Response.Listener<Suggestion>() {
                @Override
                public void onResponse(Suggestion response) {

                    if (isFinishing()) {
                        return;
                    }

                    if (response != null && response.suggestions != null) {
                        mSearchResultList = response.suggestions;
                        // A new adapter is built for each response instead of updating the old
                        // one.
                        mSearchView.setSuggestionsAdapter(getSuggestionAdapter(mSearchResultList));

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Errors are ignored; the old suggestions remain.
                    if (isFinishing()) {
                        return;
                    }

                }
            });

        }

    }

    protected void prepareActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onShareClick(NewsItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("newsTitle", item.title);
        bundle.putString("url", item.shareLink);
        bundle.putLong("time", item.timestamp);
        bundle.putString("sectionName", item.sectionName);
        bundle.putInt("newsType", item.newsType);
        // The dialog is shown under the tag "social_sharing_dialog".
        FragmentHelper.showDialogFragment(getSupportFragmentManager(), SocialSharingDialogFragment.getInstance(bundle), "social_sharing_dialog");
    }

    @Override
    public void onHomeNewsItemClick(String newsDetailTitle) {
        // Only changes the title that the next news click passes to the detail screen.
        mNewsCategoryTitle = newsDetailTitle;
    }

    @Override
    public void onTabSelected(String title) {
        mNewsCategoryTitle = title;
    }

    @Override
    public void onSignedInSucess() {
        // true marks a Facebook sign-in; onGpLoginSuccess sends false for Google.
        sendLoginBroadcast(true);
    }

    @Override
    public void onSignedInCancel() {
        // Cancel, error and Google failure all show the same toast.
        Utility.showToast(this, getString(R.string.sign_in_failed));
    }

    @Override
    public void onSignedInError(String error) {
        Utility.showToast(this, getString(R.string.sign_in_failed));
    }

    @Override
    public void onGpLoginSuccess() {
        sendLoginBroadcast(false);
    }

    @Override
    public void onGpLoginFailure() {
        Utility.showToast(this, getString(R.string.sign_in_failed));
    }

    /**
     * The sign-in panels of My Feed and My Topics listen for this and exchange the social token.
     */
    private void sendLoginBroadcast(boolean isFacebookLogin) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LOGIN_ACTION).putExtra(LOGIN_TYPE, isFacebookLogin));
    }

    /**
     * Sign-in results come back to the activity: Facebook's go to its callback, and an accepted
     * Google account choice or consent restarts the Google sign-in, while a refused one ends it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook helper, whatever its request code.
        FacebookHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RESOLVE_ERR || requestCode == ACTIVITY_AUTH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                GooglePlusManager.getInstance().login();
            } else {
                GooglePlusManager.getInstance().hideProgressDialog();
            }
        }
    }
}
