/*
 * Hosts a pager of a topic's child sections, with a tab strip when there is more than one.
 * onCreate picks the source from the "from_topic_list" extra. One source is a download by "url"
 * through TopicDetailManager, with the result delivered to onDownloadSucess or onDownloadFailure.
 * The other is the children of a configured navigation item chosen by "position". Either way the
 * children feed a CommonPagerAdapter, and the progress bar is hidden once a result or failure is
 * handled.
 */
package com.telrirex.news.topics.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.ui.adapter.CommonPagerAdapter;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.topics.manager.TopicDetailManager;

import java.util.List;

public class TopicsDetailActivity extends BaseActivity implements TopicDetailManager.TopicDetailDownloadListener {

    private TabLayout mSlidingTab;
    private ViewPager mViewPager;
    private ProgressBar mProgressBar;

    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_topic_detail);
        Utility.setLollipopStatusBar(TopicsDetailActivity.this, R.color.color_primary_dark);
        initView();

        // A missing "from_topic_list" extra counts as true, so the download route is the default.
        if (getIntent() != null && getIntent().getBooleanExtra("from_topic_list", true)) {
            String url = getIntent().getStringExtra("url");
            TopicDetailManager.getInstance().downloadTopicDetails(this, url, this);
        } else {
            // The "position" extra indexes the configured navigation items, defaulting to 0, and
            // that item's children become the pages with no download.
            List<NavigationItem> children = ConfigManager.getInstance().getNavigationItems().get(getIntent().getIntExtra("position", 0)).children;
            mViewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), children));
            mProgressBar.setVisibility(View.GONE);

            // One child gives a single page with no tab strip; two or more show tabs tied to the
            // pager.
            if (children.size() > 1) {
                mSlidingTab.setVisibility(View.VISIBLE);
                mSlidingTab.setupWithViewPager(mViewPager);
            }
        }
    }

    private void initView() {
        mSlidingTab = (TabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(mToolBar);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        setActionBar(mToolBar);
    }

    private void setActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title comes from the "newsTitle" extra whenever the intent has any extras.
        if (getIntent().getExtras() != null) {
            actionBar.setTitle(getIntent().getStringExtra("newsTitle"));
        }
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDownloadSucess(NavigationItem navigationItem) {
        // Results are ignored once the activity is finishing, and a null item leaves the progress
        // bar visible.
        if (isFinishing() || navigationItem == null) {
            return;
        }

        mProgressBar.setVisibility(View.GONE);

        // With no children the pager keeps no adapter.
        if (navigationItem.children != null && navigationItem.children.size() > 0) {
            mViewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), navigationItem.children));
        }

        // Tabs follow the same more-than-one-child rule as the configured route in onCreate.
        if (navigationItem.children != null && navigationItem.children.size() > 1) {
            mSlidingTab.setVisibility(View.VISIBLE);
            mSlidingTab.setupWithViewPager(mViewPager);
        }
    }

    @Override
    public void onDownloadFailure() {
        if (!isFinishing()) {
            // On failure only the progress bar is hidden, and the pager keeps no pages.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the superclass handles it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
