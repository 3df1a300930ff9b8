/*
 * Hosts a single settings web page. The toolbar becomes the action bar with an up arrow, then
 * SettingsWebPageFragment receives the launching intent's extras, such as "title" and "web_url",
 * as its arguments.
 */
package com.telrirex.news.settings.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.telrirex.news.R;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.Utility;

public class SettingsActivity extends BaseActivity implements  Constants.BundleKeys {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_settings);
        // initViews must run first, because initFragmentContainer sets the title through the
        // action bar that initViews installs.
        initViews();
        initFragmentContainer();
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
    }


    private void initFragmentContainer() {
        // The intent must carry extras. The bundle is passed on unchanged, so the fragment reads
        // the same keys the caller set.
        Bundle bundle = getIntent().getExtras();
        Fragment fragment = new SettingsWebPageFragment();
        fragment.setArguments(bundle);
        getSupportActionBar().setTitle(bundle.getString("title"));
        FragmentHelper.replaceFragment(this, fragment, R.id.settings_container);
    }

    private void initViews() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(toolBar);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts exactly like back, returning to the screen that launched this one.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
