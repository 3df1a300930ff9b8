/*
 * Shows one navigation section as tabs. onCreate takes the section at "navigation_pos" in
 * ConfigManager's navigation items, uses its children as tabs and its selectedIndex as the
 * starting tab. onActivityCreated connects the adapter and tab views inherited from
 * BasePagerFragment, reports the shown tab to the host, saves its title and logs analytics. Each
 * later page change repeats that reporting through onPageSelected.
 */
package com.telrirex.news.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.adapter.CommonPagerAdapter;
import com.telrirex.news.common.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.List;

public class CommonPagerFragment extends BasePagerFragment implements ViewPager.OnPageChangeListener {

    private CommonPagerAdapter mCommanPagerAdapter;
    private int mTabPosition;
    private List<NavigationItem> mTabList;
    private String mSectionTitle;
    private int mNavigationPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding "navigation_pos" and "title", and
        // the position must index the navigation list.
        mNavigationPos = this.getArguments().getInt("navigation_pos");
        mSectionTitle = this.getArguments().getString("title");

        // With no navigation items, mTabList stays null and onActivityCreated sets up no pager at
        // all.
        if (ConfigManager.getInstance().getNavigationItems() != null && ConfigManager.getInstance().getNavigationItems().size() > 0) {
            mTabList = ConfigManager.getInstance().getNavigationItems().get(mNavigationPos).children;
            mTabPosition = ConfigManager.getInstance().getNavigationItems().get(mNavigationPos).selectedIndex;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarListener.setActionBarTitle(this.getArguments().getString("title"));

        // Two tabs or fewer use fixed mode; longer lists keep the mode the layout gives them.
        if (mTabList != null && !mTabList.isEmpty() && mTabList.size() <= 2)
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        if (mTabList != null && !mTabList.isEmpty()) {
            mCommanPagerAdapter = new CommonPagerAdapter(getChildFragmentManager(), mTabList);
            mViewPager.setAdapter(mCommanPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setSmoothScrollingEnabled(true);
            // The starting tab is set before the page listener is added, so this jump does not run
            // onPageSelected; the next line reports it instead.
            mViewPager.setCurrentItem(mTabPosition);
            mViewPager.addOnPageChangeListener(this);
            // The tab-selected callback and the analytics below use the tab the pager shows.
            mItemClickListener.onTabSelected(mTabList.get(mViewPager.getCurrentItem()).title);
            // A saved My Feed position above 0 overrides the starting tab once, then is reset to
            // 0, so a saved 0 has no effect. This jump happens after the listener is added, so a
            // page change here also runs onPageSelected.
            if (PreferenceHelper.getInstance(getContext()).getMyFeedItemPosition() > 0) {
                mViewPager.setCurrentItem(PreferenceHelper.getInstance(getContext()).getMyFeedItemPosition());
                PreferenceHelper.getInstance(getContext()).setMyFeedItemPosition(0);
            }

            // Read after the possible jump above, so the analytics cover the tab the pager finally
            // shows.
            String tabTitle = mTabList.get(mViewPager.getCurrentItem()).title;
            // Example: section "News" and tab "Cricket" give the category "News_Cricket" and the
            // action "News_Cricket_category_selected".
            AnalyticsTrackingHelper.trackEvent(getActivity(), mSectionTitle + "_" + tabTitle, mSectionTitle + "_" + tabTitle
                    + "_category_selected", tabTitle);
            AnalyticsTrackingHelper.trackPageView(getActivity(), mSectionTitle + "_" + tabTitle);
            sendCleverAnalyticsEventData(tabTitle);
            PreferenceHelper.getInstance(getActivity()).setSubcategoryTitle(tabTitle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The listener is added only when mTabList is non-empty, so the position always indexes
        // it.
        mItemClickListener.onTabSelected(mTabList.get(position).title);
        PreferenceHelper.getInstance(getActivity()).setSubcategoryTitle(mTabList.get(position).title);
        sendCleverAnalyticsEventData(mTabList.get(position).title);
        AnalyticsTrackingHelper.trackEvent(getActivity(), mSectionTitle + "_" + mTabList.get(position).title, mSectionTitle + "_" + mTabList.get(position).title
                + "_category_selected", mTabList.get(position).title);
        AnalyticsTrackingHelper.trackPageView(getActivity(), mSectionTitle + "_" + mTabList.get(position).title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void sendCleverAnalyticsEventData(String pageTitle) {
        // Example: a saved category "News" and page "Cricket" give "News_Cricket_page".
        String titlestring = PreferenceHelper.getInstance(getActivity()).getCategoryTitle() + "_" + pageTitle + "_page";
        HashMap<String, String> cleverTapProperty = new HashMap<String, String>();
        cleverTapProperty.put("title", titlestring);
        CleverTapAnalyticsHelper.trackEvent(getActivity(), "PageView", cleverTapProperty);
    }
}
