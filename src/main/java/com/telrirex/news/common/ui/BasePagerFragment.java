package com.telrirex.news.common.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.CustomApi;

/**
 * Base for fragments that show a tab strip over a pager. The subclass sets the pager's adapter
 * and joins the tabs to it; the tabs take the configured theme colours.
 */
public abstract class BasePagerFragment extends BaseFragment {

    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_pager, container, false);
        mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Until the configuration has downloaded it is null, and the tabs keep the layout's
        // colours.
        if (ConfigManager.getInstance().getConfiguration() != null) {
            // CategoryColour colours the unselected tab titles and SelectionColour the indicator;
            // ConfigManager fills both with the layout's colours when the configuration has none.
            CustomApi.AppTheme appTheme = ConfigManager.getInstance().getConfiguration().customAPI.appTheme;
            // The selected tab title is always white. parseColor throws IllegalArgumentException
            // on a colour string it cannot read.
            mTabLayout.setTabTextColors(Color.parseColor(appTheme.CategoryColour), ContextCompat.getColor(getContext(), R.color.white));
            mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(appTheme.SelectionColour));
        }
        return view;
    }
}
