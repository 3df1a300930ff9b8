/*
 * Hosts the read-later screen: a toolbar with an up arrow above tabs that are bound to a view
 * pager of favorites. onCreate builds the views and the action bar. onResume gives the pager a new
 * FavoritePagerAdapter each time, then reselects the page that onPageSelected last recorded. The
 * up arrow behaves like the back key.
 */
package com.telrirex.news.stories;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.telrirex.news.R;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.stories.ui.adapter.FavoritePagerAdapter;

public class FavoriteActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private TabLayout mSlidingTab;
    /**
     * Index of the page the user last selected. It starts at 0, is updated by onPageSelected and
     * is applied again in onResume, because the newly set adapter would otherwise open on the
     * first tab.
     */
    private int mSelectedPageIndex;
    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        setContentView(R.layout.activity_favorite);
        initView();
    }

    private void initView() {
        mSlidingTab = (TabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mToolBar= (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(mToolBar);
        // Setting on page change listener.
        mViewPager.addOnPageChangeListener(this);
        // Must run after the toolbar is found, since setSupportActionBar needs the view;
        // getSupportActionBar is then used without a null check.
        setActionBar(mToolBar);
    }

    private void setActionBar(Toolbar toolBar) {
        // Setting up tool bar.
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.read_later));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is set on every resume rather than once in onCreate, so the pages are
        // rebuilt each time the screen comes back.
        mViewPager.setAdapter(new FavoritePagerAdapter(getSupportFragmentManager()));
        // Must follow setAdapter, because the tabs take their count and titles from the pager's
        // current adapter.
        mSlidingTab.setupWithViewPager(mViewPager);
        mSlidingTab.setTabMode(TabLayout.MODE_FIXED);
        mViewPager.setCurrentItem(mSelectedPageIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mSelectedPageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation pops the screen exactly as the back key does; the superclass result is
        // returned afterwards.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
