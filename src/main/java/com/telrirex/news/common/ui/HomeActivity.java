/*
 * Runs the launcher screen. onCreate sets up the toolbar and drawer, shows the splash dialog,
 * starts the configuration download and registers for push messages. When the download succeeds,
 * the splash is dismissed, the upgrade check runs, the drawer is filled from ConfigManager's
 * navigation items and the saved section opens. When it fails, a retry bar starts the same
 * download again. openSection is the single route into a section for drawer taps, start-up and
 * "view all" taps, and it keeps mNavigationItems, ConfigManager's selected section and the drawer
 * highlight in step. Notification stories from the launch intent or from onNewIntent open only
 * once a configuration is loaded.
 */
package com.telrirex.news.common.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.Configuration;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.adapter.CommonPagerAdapter;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.contribute.ui.CampaignActivity;
import com.telrirex.news.dailybrief.ui.DailyBriefActivity;
import com.telrirex.news.deeplinking.DeepLinkingActivity;
import com.telrirex.news.home.ui.HomeCustomizationFragment;
import com.telrirex.news.settings.ui.SettingFragment;
import com.telrirex.news.settings.ui.SettingsActivity;
import com.telrirex.news.social.ui.SocialFragment;
import com.telrirex.news.stories.FavoriteActivity;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.ui.StatesContainerFragment;
import com.telrirex.news.topics.ui.TopicsDetailActivity;
import com.telrirex.news.video.ui.LiveTvActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher screen: shows the splash while the configuration downloads, then a drawer of the
 * configured sections and the picked section's screen. It also opens the story of a tapped push
 * notification (extra "parcel").
 */
public class HomeActivity extends BaseActivity implements Constants.NavigationConstants,
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, AdapterView.OnItemClickListener {

    /**
     * Handed to ConfigManager with every configuration download, including retries, so each
     * attempt carries the same tag.
     */
    private static final String REQUEST_TAG = "home_config";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Starts empty, so openSection returns early and onViewAllClick finds nothing until
     * setUpDrawer replaces this list.
     */
    private List<NavigationItem> mNavigationItems = new ArrayList<>();
    /**
     * Kept so that both download callbacks dismiss the same splash that onCreate showed.
     */
    private SplashDialogFragment mSplashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mDrawerList.setOnItemClickListener(this);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        mSplashDialog = new SplashDialogFragment();
        // The splash is a dialog fragment over the home layout; it stays up until one of the
        // download callbacks dismisses it.
        FragmentHelper.showDialogFragment(getSupportFragmentManager(), mSplashDialog, Constants.Dialogs.SPLASH_SCREEN);
        downloadConfig();
        DeepLinkingActivity.registerToGCM(this);
    }

    private void downloadConfig() {
        // With Float.parseFloat("3.0") giving 3.0, the request address is the base_url string
        // followed by "?version=3.0".
        ConfigManager.getInstance().downloadConfiguration(this, getString(R.string.base_url) + "?version=" + Float.parseFloat("3.0"),
                new ConfigManager.ConfigDownloadListener() {
                    @Override
                    public void onDownloadSuccess(Configuration configuration) {
                        // The activity may be closing by the time the answer arrives, so the views
                        // and fragment transactions below are skipped.
                        if (isFinishing()) {
                            return;
                        }
                        // Allowing state loss lets the dismissal go through even if the answer
                        // arrives after the activity saved its state.
                        mSplashDialog.dismissAllowingStateLoss();
                        // A false result stops here, so no drawer and no section are set up on
                        // this launch.
                        if (!DeepLinkingActivity.checkForForceUpgradeVales(HomeActivity.this)) {
                            return;
                        }
                        setUpDrawer(configuration);
                        // Reopens the section that ConfigManager has stored as selected;
                        // openSection ignores a position past the end of the list.
                        openSection(ConfigManager.getInstance().getSelectedSection());
                        PreferenceHelper preferences = PreferenceHelper.getInstance(HomeActivity.this);
                        // A non-empty stored access token is the test for a signed-in user, and
                        // only then are their followed topics fetched.
                        if (!TextUtils.isEmpty(preferences.getLoginUserAccessToken())) {
                            downloadLoginUserTopics();
                        }
                        // A launch notification is handled only now, after the configuration has
                        // loaded; onNewIntent follows the same rule, so both paths read
                        // getIntent().
                        openNotificationStory(getIntent());
                        // The offline sections are cached again, without a notification, once
                        // cacheUpdateInterval seconds have passed since the last caching.
                        if (preferences.isOfflineCachingEnable() && System.currentTimeMillis() / 1000L
                                - preferences.getCachingTime() > configuration.customAPI.cacheUpdateInterval) {
                            // For example, with 1000 stored as the last caching time, a current
                            // time of 4700 seconds and an interval of 3600, the gap of 3700
                            // exceeds the interval and the service starts.
                            startService(new Intent(HomeActivity.this, FeedCachingService.class).putExtra(SHOW_NOTIFICATION, false));
                        }
                    }

                    @Override
                    public void onDownFailure() {
                        if (isFinishing()) {
                            return;
                        }
                        mSplashDialog.dismissAllowingStateLoss();
                        // The bar stays until it is acted on, and the splash is not shown again
                        // while the retry downloads.
                        Snackbar.make(findViewById(R.id.fragment_container), getString(R.string.no_internet_con), Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry sends a fresh request with a new listener, so
                                        // a later success still runs the whole set-up above.
                                        downloadConfig();
                                    }
                                }).show();
                    }
                }, REQUEST_TAG);
    }

    private void setUpDrawer(final Configuration configuration) {
        mNavigationItems = ConfigManager.getInstance().getNavigationItems();
        // The adapter wraps the same list object held in mNavigationItems, so positions in the
        // drawer are positions in that list.
        mDrawerList.setAdapter(new ArrayAdapter<NavigationItem>(this, R.layout.adapter_navigation_item, R.id.nav_title, mNavigationItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                NavigationItem item = getItem(position);
                ((TextView) view.findViewById(R.id.nav_title)).setText(TextUtils.isEmpty(item.titleNav) ? item.title : item.titleNav);
                // The divider shows only on items that begin a new group, giving a rule between
                // groups.
                view.findViewById(R.id.nav_divider).setVisibility(item.mIsSectionBegining ? View.VISIBLE : View.GONE);
                // The highlight compares each row with ConfigManager's selected section, so it
                // follows setSelectedSection once openSection calls notifyDataSetChanged.
                view.setBackgroundColor(position == ConfigManager.getInstance().getSelectedSection()
                        ? Color.parseColor(configuration.customAPI.appTheme.MenuSelectionColour) : Color.TRANSPARENT);
                return view;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer closes before the section opens, including when the section is a separate
        // activity.
        mDrawerLayout.closeDrawer(Gravity.START);
        openSection(position);
    }

    /**
     * Records the picked section and opens it by its layout id: activities of their own, the
     * screens that only the drawer reaches, and otherwise the page that a tab of the same layout
     * id shows.
     */
    private void openSection(int position) {
        // This guards both the empty list before set-up and a stale stored position after the
        // configuration shrank.
        if (position >= mNavigationItems.size()) {
            return;
        }
        NavigationItem item = mNavigationItems.get(position);
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, item.title);
        Fragment fragment;
        switch (item.layoutId) {
            case LIVE_TV:
                startActivity(new Intent(this, LiveTvActivity.class).putExtras(args)
                        .putExtra(URL, item.sectionPageURL).putExtra(IS_LIVE_TV, true));
                return;
            case DAILY_BRIEF:
                // The daily brief also receives its drawer position, as do the tab and state
                // sections below.
                startActivity(new Intent(this, DailyBriefActivity.class).putExtras(args).putExtra(NAVIGATION_POSITION, position));
                return;
            case CAMPAIGN:
                startActivity(new Intent(this, CampaignActivity.class).putExtra(URL, item.sectionPageURL));
                return;
            case TOPIC_DETAILS:
                startActivity(new Intent(this, TopicsDetailActivity.class).putExtra(FROM_TOPIC_LISTING, false)
                        .putExtra(POSITION, position).putExtra(NEWS_TITLE, item.title));
                return;
            case TABS:
                // The tab and state screens get their drawer position so they can look up their
                // own navigation item.
                fragment = new CommonPagerFragment();
                args.putInt(NAVIGATION_POSITION, position);
                break;
            case STATE:
                fragment = new StatesContainerFragment();
                args.putInt(NAVIGATION_POSITION, position);
                break;
            case SOCIAL:
                fragment = new SocialFragment();
                break;
            case SETTINGS:
                fragment = new SettingFragment();
                break;
            case PERSONALIZATION:
                fragment = new HomeCustomizationFragment();
                break;
            default:
                // For any other layout id, a pager adapter over the whole list builds the page for
                // this position, and its own arguments are merged into args, which also carries
                // TITLE_KEY.
                fragment = new CommonPagerAdapter(getSupportFragmentManager(), mNavigationItems).getItem(position);
                args.putAll(fragment.getArguments());
                break;
        }
        // From here on, the section counts as opened, and its position and title are stored for
        // the rest of the app.
        ConfigManager.getInstance().setSelectedSection(position);
        PreferenceHelper.getInstance(this).setCategoryTitle(item.title);
        mBaseCategoryTitle = item.title;
        mNewsCategoryTitle = item.title;
        AnalyticsTrackingHelper.trackEvent(this, AnalyticsTrackingHelper.MENU, AnalyticsTrackingHelper.MENU_SELECTED, item.title);
        ((ArrayAdapter) mDrawerList.getAdapter()).notifyDataSetChanged();
        setActionBarTitle(item.title);
        // setArguments replaces whatever the fragment had, which is why the default case copies
        // its own arguments into args first.
        fragment.setArguments(args);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Every back-stack entry is popped, so Back from the new section leaves the activity
            // instead of returning into screens pushed from the old one.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Replaced without a back-stack entry, so sections never stack on each other.
        FragmentHelper.replaceFragment(this, fragment, R.id.fragment_container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes a later getIntent() in the download callback see this
        // notification.
        setIntent(intent);
        // Before the configuration loads, the story waits; the success callback opens it from the
        // intent stored above.
        if (ConfigManager.getInstance().getConfiguration() != null) {
            openNotificationStory(intent);
        }
    }

    /**
     * A tapped push notification carries its story as "parcel"; stories, photos and videos open
     * in the detail screen, and a type 5 push opens its address (held in imageUrl) in the web-page
     * screen.
     */
    private void openNotificationStory(Intent intent) {
        NewsItem item = intent.getParcelableExtra(PARCEL);
        // Removing the extra means the same intent, read again from the success callback or from
        // onNewIntent, does not open the story a second time.
        intent.removeExtra(PARCEL);
        // Types from STORY to VIDEO inclusive are wrapped in a one-item News list and opened at
        // index 0.
        if (item != null && item.newsType >= Constants.ArticleType.STORY && item.newsType <= Constants.ArticleType.VIDEO) {
            News news = new News();
            news.news = new ArrayList<>();
            news.news.add(item);
            onNewsItemClick(news, 0);
        } else if (item != null && item.newsType == 5) {
            startActivity(new Intent(this, SettingsActivity.class).putExtra("web_url", item.imageUrl));
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onViewAllClick(NewsItem newsItem) {
        // The first section with the item's sectionId opens; when no section matches, nothing
        // happens.
        for (int i = 0; i < mNavigationItems.size(); i++) {
            if (mNavigationItems.get(i).sectionId == newsItem.sectionId) {
                openSection(i);
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The view is kept in the base class field, which the suggestion handlers and styling
        // helpers use.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnSuggestionListener(this);
        setSearchTextColour(mSearchView);
        setSearchIcons(mSearchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_read_later) {
            startActivity(new Intent(this, FavoriteActivity.class));
            return true;
        }
        // The drawer toggle gets the home icon first, and anything it does not consume goes to the
        // base class.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        HashMap<String, String> properties = new HashMap<>();
        // The typed query is sent as the keyword property to both analytics services before the
        // search screen opens.
        properties.put(CleverTapAnalyticsHelper.KEYWORD, query);
        CleverTapAnalyticsHelper.trackEvent(this, CleverTapAnalyticsHelper.SEARCH_EVENT, properties);
        AnalyticsTrackingHelper.trackEvent(this, AnalyticsTrackingHelper.SEARCH, AnalyticsTrackingHelper.SEARCH_BUTTON_TAPPEED, query);
        showSearchActivity(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Suggestions are fetched only for non-empty text, so clearing the box sends no request.
        if (!TextUtils.isEmpty(newText)) {
            downloadSuggestionList(newText);
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves selection by keys or trackball to the default handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The clicked position indexes the base class's result list, which holds the suggestions
        // in the order they are shown.
        showSearchActivity(mSearchResultList.get(position));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is shut.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
