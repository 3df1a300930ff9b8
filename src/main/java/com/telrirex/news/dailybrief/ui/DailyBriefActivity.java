/*
 * Hosts one daily brief group. It reads a navigation position from the intent, uses that
 * navigation item's children as tabs, and builds a pager of per-tab fragments with the tabs bound
 * to it. Fragments call loadBackdrop to set the header image in a 16:9 frame across the device
 * width. Every tab selection, including the first tab at startup, is logged as a page view and an
 * event, named from the intent's "title" extra and the tab title. Offline, only an alert is shown
 * and no toolbar or pager is set up.
 */
package com.telrirex.news.dailybrief.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.dailybrief.DailyBriefConnectionManager;
import com.telrirex.news.dailybrief.ui.adapters.DailyBriefPagerAdapter;

import java.util.ArrayList;

public class DailyBriefActivity extends BaseActivity implements DailyBriefFragment.BackDropLoader,ViewPager.OnPageChangeListener {

    private Toolbar mToolBar;

    private ViewPager mPager;

    private TabLayout mTabs;

    private NetworkImageView mImgDailyBrief;

    private FrameLayout mImgFrame;

    /**
     * Stays null when the activity starts offline, since only the online path fills it.
     */
    private ArrayList<NavigationItem> sections = null;

    @Override
    public void loadBackdrop(String url) {
        if(mImgDailyBrief != null) {
            //set placeholder
            mImgDailyBrief.setDefaultImageResId(R.drawable.place_holder_image);
            int width = Utility.getDeviceWidthPixel(this);
            // Example: a 1080 px wide screen gives 1080/1.77 = 610 px of height.
            int height = (int) (width/1.77);//16x9 aspect ratio
            mImgFrame.setMinimumWidth(width);
            mImgFrame.setMinimumHeight(height);
            mImgDailyBrief.setImageUrl(url, VolleyHelper.getInstance(this).getImageLoader());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed runs first; the superclass result is still returned.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_daily);
        initView();
        if (!Network.isAvailable(this)) {
            Utility.showNoNetworkAlertForHome(this);

        } else {
            Intent intent = getIntent();
            // The intent must carry extras with "navigation_pos", an index into the ConfigManager
            // navigation list.
            int navPos = intent.getExtras().getInt("navigation_pos");
            NavigationItem grp = ConfigManager.getInstance().getNavigationItems().get(navPos);
            // The cast only holds if the children list is an ArrayList.
            sections = (ArrayList<NavigationItem>) grp.children;
            Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
            setSupportActionBar(mToolBar);
            // Get the ActionBar here to configure the way it behaves.
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle("");
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
            }
            //set placeholder
            mImgDailyBrief.setDefaultImageResId(R.drawable.place_holder_image);
            // An empty URL leaves the view on its placeholder until a fragment supplies its banner
            // through loadBackdrop.
            mImgDailyBrief.setImageUrl("", VolleyHelper.getInstance(this).getImageLoader());


            if (mPager != null) {
                setupViewPager(mPager);
            }

            // Runs after setupViewPager has set the adapter, so the tabs are built from the
            // adapter's pages.
            mTabs.setupWithViewPager(mPager);
            mPager.addOnPageChangeListener(this);

            String tabTitle = "";
            // With no children, tabTitle stays empty and the tracking names end with the
            // underscore.
            if(sections.size() > 0) {
                onTabSelected(sections.get(0).title);
                tabTitle = sections.get(0).title;
            }
            // With title "Brief" and first tab "India", the page is "Brief_India" and the event
            // strings are "Brief_India", "Brief_India_category_selected" and "India".
            AnalyticsTrackingHelper.trackPageView(this, getIntent().getExtras().getString("title") + "_" + tabTitle);
            AnalyticsTrackingHelper.trackEvent(this, getIntent().getExtras().getString("title") + "_" + tabTitle,
                    getIntent().getExtras().getString("title") + "_" + tabTitle + "_category_selected", tabTitle);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions index sections in the same order the adapter was built from.
        onTabSelected(sections.get(position).title);
        AnalyticsTrackingHelper.trackPageView(this, getIntent().getExtras().getString("title") + "_" + sections.get(position).title);
        AnalyticsTrackingHelper.trackEvent(this, getIntent().getExtras().getString("title") + "_" + sections.get(position).title,
                getIntent().getExtras().getString("title") + "_" + sections.get(position).title + "_category_selected", sections.get(position).title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initView() {
        mImgDailyBrief = (NetworkImageView) findViewById(R.id.backdrop);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(mToolBar);
        mImgFrame = (FrameLayout) findViewById(R.id.image_frame);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mTabs = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending brief downloads so their callbacks don't reach fragments after the
        // activity is gone; a stopped screen keeps loading, since its tabs fetch only once.
        VolleyHelper.getInstance(this).mRequestQueue.cancelAll(DailyBriefConnectionManager.BRIEF_LOAD_TAG);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Each section becomes one page of the adapter.
        DailyBriefPagerAdapter adapter = new DailyBriefPagerAdapter(getSupportFragmentManager(), sections);
        viewPager.setAdapter(adapter);
    }
}
