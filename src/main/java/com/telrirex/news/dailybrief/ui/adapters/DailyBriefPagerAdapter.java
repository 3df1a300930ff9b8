/*
 * Supplies a view pager with one DailyBriefFragment per NavigationItem, in list order; each item's
 * title serves as both the tab title and the fragment's brieftype argument, and its section URL
 * goes in brieftype_url.
 */
package com.telrirex.news.dailybrief.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.dailybrief.ui.DailyBriefFragment;

import java.util.List;

public class DailyBriefPagerAdapter extends FragmentStatePagerAdapter {

    private List<NavigationItem> sections;

    public DailyBriefPagerAdapter(FragmentManager fm, List<NavigationItem> sections) {
        super(fm);
        this.sections = sections;
    }


    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each position, and the state adapter saves and restores the
        // fragments it drops, so the arguments bundle is the only input passed here.
        Fragment f = new DailyBriefFragment();
        Bundle bundle = new Bundle();

        NavigationItem item = sections.get(position);
        bundle.putString("brieftype", item.title);
        bundle.putString("brieftype_url", item.sectionPageURL);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections.get(position).title;
    }
}
