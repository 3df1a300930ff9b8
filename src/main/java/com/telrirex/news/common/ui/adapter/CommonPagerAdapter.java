/*
 * Builds one Fragment per navigation item for a ViewPager, choosing the fragment class from the
 * item's layoutId and handing it the item's sectionPageURL as an argument. The pager framework
 * calls getItem only when it needs a new page; instantiateItem and destroyItem keep a
 * position-keyed SparseArray of the live fragments, which getFragment reads and clear empties.
 * Page count and titles come from the navigation list passed to the constructor, which is held by
 * reference, not copied.
 */
package com.telrirex.news.common.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.MyFeedFragment;
import com.telrirex.news.common.ui.TopicsFragment;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.home.ui.HomeFragment;
import com.telrirex.news.settings.ui.SettingsWebPageFragment;
import com.telrirex.news.stories.ui.LatestNewsFragment;
import com.telrirex.news.stories.ui.NewsListingFragment;
import com.telrirex.news.topics.ui.MyTopicsFragment;
import com.telrirex.news.topics.ui.TopicNewsListingFragment;
import com.telrirex.news.topics.ui.TopicOverviewFragment;

import java.util.List;

public class CommonPagerAdapter extends FragmentStatePagerAdapter implements Constants.NavigationConstants, Constants.BundleKeys {
	private List<NavigationItem> mNavList;

	private SparseArray<Fragment> mFragments = new SparseArray<>();

	public CommonPagerAdapter(FragmentManager fm, List<NavigationItem> navigationList) {
		super(fm);
		mNavList = navigationList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		Bundle args = new Bundle();
		NavigationItem item = mNavList.get(position);
		// WEB_PAGE_URL is the only branch that stores the URL under WEB_URL ("web_url"); every
		// other branch uses URL ("url"). Any layoutId not listed, such as TABS (1001) or STATE
		// (1005), falls to default and gets a NewsListingFragment, the same as SECTION (1004).
		switch (item.layoutId) {
			case SECTION:
			case PHOTO:
			case VIDEO:
				fragment = new NewsListingFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			case WEB_PAGE_URL:
				fragment = new SettingsWebPageFragment();
				args.putString(WEB_URL, item.sectionPageURL);
				break;
			case MY_FEED:
				fragment = new MyFeedFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			case MY_TOPICS:
				fragment = new MyTopicsFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			case LATEST_TAB:
				fragment = new LatestNewsFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			case HOME_TAB:
				fragment = new HomeFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			case TOPICS:
				fragment = new TopicsFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			case TOPIC_NEWS_LISTING:
				fragment = new TopicNewsListingFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			case TOPIC_OVERVIEW:
				fragment = new TopicOverviewFragment();
				args.putString(URL, item.sectionPageURL);
				break;
			default:
				fragment = new NewsListingFragment();
				args.putString(URL, item.sectionPageURL);
				break;
		}
		// Arguments must be set before the fragment is attached; Android saves and restores them
		// with the fragment.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super either returns a fragment the FragmentManager already holds, for example after
		// state restore, or calls getItem; caching the returned instance makes getFragment point
		// at the fragment actually shown.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is removed before super destroys the fragment, so getFragment returns null for
		// this position from now on.
		if (mFragments != null && mFragments.size() > 0) {
			mFragments.remove(position);
		}
		super.destroyItem(container, position, object);
	}

	public Fragment getFragment(int position) {
		// SparseArray.get yields null for a position with no live fragment, so callers must handle
		// null for pages not yet created or already destroyed.
		if (mFragments != null && mFragments.size() > 0) {
			return mFragments.get(position);
		} else {
			return null;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mNavList.get(position).title;
	}

	@Override
	public int getCount() {
		return mNavList.size();
	}

	/**
	 * Only forgets the references; fragments held by the FragmentManager are not removed.
	 */
	public void clear() {
		if (mFragments != null) {
			mFragments.clear();
		}
	}
}
