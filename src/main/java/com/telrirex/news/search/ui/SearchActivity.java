/*
 * Hosts a SearchResultsFragment for the query passed in the launching intent's extras, uses that
 * query as the toolbar title, and shows the result count that the fragment reports through
 * onSearchItemsFound. initViews must run before initSearchFragment, because only initViews
 * installs the toolbar as the support action bar that initSearchFragment sets the title on.
 */
package com.telrirex.news.search.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.Utility;

public class SearchActivity extends BaseActivity implements Constants.BundleKeys,
        SearchResultsFragment.SearchDownloadSuccessListener {

    private Toolbar mToolBar;

    private TextView mTotalItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_search);

        initViews();
        initSearchFragment();

        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);

    }

    /**
     * The extras are handed on whole as the fragment's arguments, and the fragment reads
     * "search_query" from them too. If the intent has no extras, bundle is null and getString
     * throws NullPointerException.
     */
    private void initSearchFragment() {
        Bundle bundle = getIntent().getExtras();
        Fragment fragment = new SearchResultsFragment();
        fragment.setArguments(bundle);
        getSupportActionBar().setTitle(bundle.getString("search_query"));
        FragmentHelper.replaceFragment(SearchActivity.this, fragment, R.id.search_container);
    }

    private void initViews() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(mToolBar);
        mTotalItems = (TextView) findViewById(R.id.total_results);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSearchItemsFound(int count) {
        // For example, a count of 12 gives "12 " followed by the items_found string.
        mTotalItems.setText(count + " " + getString(R.string.items_found));
    }
}
