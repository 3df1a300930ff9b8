/*
 * Lets the user choose which news sections are kept for offline reading, then restarts the
 * background caching service. The section list is a copy of the configured sections, and each item
 * carries an isOfflineCategorySelected flag. onStart sets those flags from the saved
 * comma-separated titles, and taps toggle them while online. Pressing done saves the ticked titles
 * and asks Volley to reload each cached section the user unticked, so that section's article
 * detail entries can be evicted. It then restarts FeedCachingService and closes; the last reload
 * callback also removes the section list entries themselves.
 */
package com.telrirex.news.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.ui.adapter.ReadOfflineAdapter;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.UrlUtils;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.home.dto.SectionCustomizationItem;
import com.telrirex.news.stories.NewsConnectionManager;
import com.telrirex.news.stories.dto.News;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ReadOfflineActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, Response.Listener<News>, Response.ErrorListener {

    private Toolbar mToolBar;
    private ListView mListView;
    private List<SectionCustomizationItem> mNewsSectionList;
    private TextView mTxtDone;
    /**
     * Titles unticked during this visit; a title leaves the set again if it is re-ticked.
     * rearrangeSectionItem skips these titles, and clearCacheData turns them into cached URLs to
     * purge.
     */
    private HashSet<String> mCategoryUnchekedList = new HashSet<>();
    /**
     * Section list URLs whose cached reload was requested; they are removed from the cache only
     * after every reload has reported back.
     */
    private ArrayList<String> mUncheckedSectionUrlList = new ArrayList<>();
    /**
     * Number of reloads requested by clearCacheData, compared against mDownloadedItemCount, which
     * counts both successful and failed responses.
     */
    private int totalItem = 0;
    private int mDownloadedItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_offline);
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        mNewsSectionList = new ArrayList<>();
        // addAll copies references, so flags set on these items land on the same objects the
        // configuration holds, while this list's order and size are independent.
        mNewsSectionList.addAll(ConfigManager.getInstance().getConfiguration().newsSections);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so flags are re-applied from the saved preference each time the
        // screen returns; items unticked in this visit stay unticked because rearrangeSectionItem
        // skips them.
        rearrangeSectionItem();
        mListView.setOnItemClickListener(this);

        // With nothing saved, every flag is cleared so no section shows as ticked, whatever state
        // the shared item objects carried.
        if (TextUtils.isEmpty(PreferenceHelper.getInstance(this).getOfflineCategoryItem())) {
            for (int i = 0; i < mNewsSectionList.size(); i++) {
                mNewsSectionList.get(i).isOfflineCategorySelected = false;
            }
        }

        // A new adapter is set on each start so the rows reflect the flags just recomputed.
        mListView.setAdapter(new ReadOfflineAdapter(this, mNewsSectionList));

        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    private void initViews() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mListView = (ListView) findViewById(R.id.listView);
        mTxtDone = (TextView) findViewById(R.id.done_view);

        setSupportActionBar(mToolBar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.read_offline_title));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mTxtDone.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The done button appears only after a tap made while online, since saving starts network
        // reloads.
        if (Utility.isInternetOn(this)) {
            mTxtDone.setVisibility(View.VISIBLE);
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.add_section_cb);
        // The box flips only when online; offline, the alert is shown and the box keeps its old
        // state, and so does the flag copied from it below.
        if (checkBox.isChecked()) {
            if (Utility.isInternetOn(this)) {
                checkBox.setChecked(false);
                mCategoryUnchekedList.add(mNewsSectionList.get(position).title);
                Utility.Log("unchecked list", "" + mCategoryUnchekedList);
            } else {
                Utility.showNoNetworkAlert(this);
            }
        } else {
            if (Utility.isInternetOn(this)) {
                checkBox.setChecked(true);
                mCategoryUnchekedList.remove(mNewsSectionList.get(position).title);
                Utility.Log("unchecked list", "" + mCategoryUnchekedList);
            } else {
                Utility.showNoNetworkAlert(this);
            }
        }

        // The checkbox state becomes the row's flag, which setPreferenceForCustomization reads
        // later.
        mNewsSectionList.get(position).isOfflineCategorySelected = checkBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_view:
                setPreferenceForCustomization();
                break;
        }
    }

    private void setPreferenceForCustomization() {
        PreferenceHelper.getInstance(this).setCachingDataInQueue(true);
        mTxtDone.setVisibility(View.GONE);
        List<String> selectedItems = new ArrayList<>();
        List<NavigationItem> selectedItemList = new ArrayList<>();
        for (SectionCustomizationItem item : mNewsSectionList) {
            if (item.isOfflineCategorySelected) {
                selectedItems.add(String.valueOf(item.title));
            }
        }

        Utility.Log("selectedItems", "" + selectedItems);
        List<NavigationItem> navigationItems = ConfigManager.getInstance().getNavigationItems();
        // Saved as, for example, "Sports,World"; rearrangeSectionItem splits on commas with any
        // surrounding whitespace and compares titles ignoring case.
        String sectionTitles = TextUtils.join(",", selectedItems);
        PreferenceHelper.getInstance(this).setOfflineCategoryItem(sectionTitles);

        for (NavigationItem navigationItem : navigationItems) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (navigationItem.title.equalsIgnoreCase(selectedItems.get(i))) {
                    selectedItemList.add(navigationItem);
                }
            }
        }

        clearCacheData();

        // Offline, the titles are already saved but the service is not restarted and the screen
        // stays open with a toast; done stays hidden until the next online tap.
        if (Network.isAvailable(this)) {
            // Stopping a running instance first makes the next startService create the service
            // anew, instead of only delivering another start to the running one.
            if (FeedCachingService.serviceRunning) {
                stopService(new Intent(this, FeedCachingService.class));
            }
            startService(new Intent(this, FeedCachingService.class));
            finish();
        } else {
            Utility.showToast(this, getResources().getString(R.string.no_internet_con));
        }

    }

    /**
     * Marks items whose titles match a saved entry, ignoring case, unless they were unticked in this
     * visit. Items with no match keep their current flag.
     */
    private void rearrangeSectionItem() {
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(this).getOfflineCategoryItem())) {
            List<String> selectedItems = Arrays.asList(PreferenceHelper.getInstance(this).getOfflineCategoryItem().split("\\s*,\\s*"));
            for (int i = 0; i < selectedItems.size(); i++) {
                for (SectionCustomizationItem item : mNewsSectionList) {
                    if (item.title.equalsIgnoreCase(selectedItems.get(i)) && !mCategoryUnchekedList.contains(item.title)) {
                        item.isOfflineCategorySelected = true;
                    }
                }
            }
        }
    }

    /**
     * Matches navigation items against unticked titles, ignoring case. For each match whose
     * first-page list is still in the Volley cache with a non-empty entry, it requests that list
     * again at low priority. Responses arrive in onResponse or onErrorResponse; sections with no
     * cached list are skipped and never counted.
     */
    private void clearCacheData() {
        List<NavigationItem> navigationItems = ConfigManager.getInstance().getNavigationItems();
        List<NavigationItem> uncheckedItemList = new ArrayList<>();

        List<String> uncheckedCategoryList = new ArrayList<>();
        Iterator<String> itr = mCategoryUnchekedList.iterator();
        while (itr.hasNext()) {
            uncheckedCategoryList.add(itr.next());
        }
        Utility.Log("uncheckedCategoryList", "" + uncheckedCategoryList);

        for (NavigationItem navigationItem : navigationItems) {
            for (int i = 0; i < uncheckedCategoryList.size(); i++) {
                if (navigationItem.title.equalsIgnoreCase(uncheckedCategoryList.get(i))) {
                    uncheckedItemList.add(navigationItem);
                }
            }
        }

        Utility.Log("selectedItemList", "" + uncheckedItemList.size() + " size");
        if (uncheckedItemList != null && uncheckedItemList.size() > 0) {
            for (int i = 0; i < uncheckedItemList.size(); i++) {
                // A section with children uses its first child's page URL at page 0; otherwise its
                // own page URL at page 0 is used. Example: unticking two sections with cached
                // lists makes totalItem 2 and adds two URLs.
                if (uncheckedItemList.get(i).children != null && uncheckedItemList.get(i).children.size() > 0) {
                    String url = UrlUtils.getNewsFinalUrl(uncheckedItemList.get(i).children.get(0).sectionPageURL, 0);
                    if (VolleyHelper.getInstance(this).mRequestQueue.getCache().get(url) != null
                            && !TextUtils.isEmpty(VolleyHelper.getInstance(this).mRequestQueue.getCache().get(url).toString())) {
                        NewsConnectionManager.downloadNewsList(this, url, this, this, "", Request.Priority.LOW, false);
                        totalItem++;
                        Utility.Log("cache url is", url);
                        mUncheckedSectionUrlList.add(url);
                    }
                } else {
                    String url = UrlUtils.getNewsFinalUrl(uncheckedItemList.get(i).sectionPageURL, 0);
                    if (VolleyHelper.getInstance(this).mRequestQueue.getCache().get(url) != null
                            && !TextUtils.isEmpty(VolleyHelper.getInstance(this).mRequestQueue.getCache().get(url).toString())) {
                        totalItem++;
                        NewsConnectionManager.downloadNewsList(this, url, this, this, "", Request.Priority.LOW, false);
                        Utility.Log("cache url is", url);
                        mUncheckedSectionUrlList.add(url);
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it takes the same path as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed reload counts as done too, so one error cannot block the final eviction of the
        // section list URLs.
        checkForDownloadComplete();
    }

    @Override
    public void onResponse(News response) {
        // For each article in the reloaded list, the detail page URL is built by replacing @newsID
        // in the configured template with the article's id, and that entry is evicted from the
        // Volley cache. Null or empty responses evict nothing but still count toward completion.
        if (response != null
                && response.news != null
                && response.news.size() > 0) {
            for (int i = 0; i < response.news.size(); i++) {
                String url = ConfigManager.getInstance().getConfiguration().customAPI.articleDetailPageUrl.replace("@newsID", String.valueOf(response.news.get(i).newsID));
                Utility.Log("deleted detail page url is", url);
                VolleyHelper.getInstance(this).mRequestQueue.getCache().remove(url);
            }
        }
        checkForDownloadComplete();
    }

    private void checkForDownloadComplete() {
        mDownloadedItemCount++;
        Utility.Log("unchecked item deleted completed", "" + mDownloadedItemCount);
        // Evicting the list URLs waits until the count reaches totalItem, because the list
        // responses supply the article ids to evict. Example: with totalItem 2, the first callback
        // gives count 1 and removes nothing; the second gives 2 and removes both list URLs. The
        // counter is never reset, so any later callback removes the same URLs again.
        if (mDownloadedItemCount >= totalItem) {
            for (String url : mUncheckedSectionUrlList) {
                VolleyHelper.getInstance(this).mRequestQueue.getCache().remove(url);
                Utility.Log("cache item list", url);
            }
        }
    }
}
