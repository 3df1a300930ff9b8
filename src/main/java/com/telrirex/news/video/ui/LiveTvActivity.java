/*
 * Hosts a LiveTvFragment and keeps the screen on for as long as the activity exists. onCreate
 * reads the intent, sets up the toolbar with the intent's "title" extra, then builds the
 * fragment's "url" argument. That argument comes from the intent's "url" extra or, when that is
 * empty, from the configured video detail URL template with the parcelled NewsItem's newsID put
 * in. As the ScreenListener that the fragment calls back, the activity toggles the window's
 * fullscreen flag and hides or shows the action bar.
 */
package com.telrirex.news.video.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.WindowManager;

import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.Utility;

/**
 * Contains the live tv activity
 */
public class LiveTvActivity extends BaseActivity implements Constants.ScreenListener, Constants.BundleKeys {

    private boolean mIsLiveTV;
    private Toolbar mToolbar;
    private boolean mIsSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during playback; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLayout(R.layout.activity_live_tv);

        extractIntent();
        initViews();
        // Runs on every onCreate, including after recreation, so each creation builds a new
        // LiveTvFragment for the container.
        replaceContainerWithNewFragment();
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);

        // The page view is tracked only on a fresh launch, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AnalyticsTrackingHelper.trackPageView(this, "Live_Tv");
        }

    }

    /**
     * Extract intent
     */
    private void extractIntent() {
        if (getIntent().getExtras() != null) {
            // mIsLiveTV stays false when the "is_live" extra is absent.
            mIsLiveTV = getIntent().getExtras().getBoolean("is_live", false);
        }

    }

    /**
     * Initialize views
     */
    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(mToolbar);
        mSearchToolBar = (Toolbar) findViewById(R.id.toolbar_search);
        // The main toolbar becomes the action bar, so getSupportActionBar here and in the
        // fullscreen callbacks acts on it.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getIntent().getExtras().getString("title"));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Replace fragment container with {@link com.telrirex.news.video.ui.LiveTvFragment}
     */
    private void replaceContainerWithNewFragment() {
        Fragment fragment = new LiveTvFragment();
        Bundle bundle = new Bundle();
        String url;
        // A non-empty "url" extra is used as is; otherwise the "parcel" NewsItem's id fills the
        // template, e.g. "…/video/@newsID" with newsID 42 gives "…/video/42", since replace swaps
        // every occurrence.
        if (TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            NewsItem newsItem = getIntent().getParcelableExtra("parcel");
            url = ConfigManager.getInstance().getConfiguration().customAPI.videoDetailPageUrl;
            url = url.replace("@newsID", String.valueOf(newsItem.newsID));
        } else {
            url = getIntent().getStringExtra("url");
        }
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        FragmentHelper.replaceFragment(this, fragment, R.id.fragment_container);
    }

    @Override
    public void onFullScreen() {
        // Called by the fragment on turning to landscape; the fullscreen flag hides the status bar
        // and the action bar is hidden too.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    }

    @Override
    public void onExitFullScreen() {
        // Undoes onFullScreen when the fragment returns to portrait or detaches.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
