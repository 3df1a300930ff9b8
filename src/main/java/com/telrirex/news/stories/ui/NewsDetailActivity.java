/*
 * Hosts the story-detail pager, which reads its items from NewsDetailStoreManager. If the store is
 * empty, as when the process has been restored, it starts HomeActivity and finishes instead.
 * Otherwise it builds a NewsDetailPagerFragment from the intent extras. Tapping a related story
 * narrows the store to related items of that story's type and swaps in a new pager, unless the
 * device is offline and Volley has no cached detail for it. Web links open in SettingsActivity,
 * and onDestroy clears the store.
 */
package com.telrirex.news.stories.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.settings.ui.SettingsActivity;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.ui.adapter.ReleatedNewsAdapter;

public class NewsDetailActivity extends BaseActivity implements ReleatedNewsAdapter.ReleatedItemClickListener, NewsDetailFragment.OpenWebViewLinkListener {

    private Toolbar mToolBar;
    private String mTitle ,mCategoryTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.news_detail_activity);
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Runs before the branch, so the action bar exists even when the activity finishes at
        // once; it runs again after the titles are read, so the bar then shows mTitle.
        initToolBar();
        //For app recover mode.
        if(NewsDetailStoreManager.getInstance().getDetailNewsItems() ==null){
            Intent intent = new Intent(this, HomeActivity.class) ;
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Story content starts with the toolbar hidden; fragments can show it again
                // through showOrHideActionBar.
                if (bundle.getInt("contentType") == Constants.ArticleType.STORY) {
                    mToolBar.setVisibility(View.GONE);
                }

                // Read titles from the bundle.
                if (bundle.getString("title") != null) {
                    mTitle = bundle.getString("title");
                }
                if (bundle.getString("category_title") != null) {
                    mCategoryTitle = bundle.getString("category_title");
                }
                // The whole intent bundle is passed through, so the pager receives every extra the
                // caller sent.
                FragmentHelper.replaceFragment(this, NewsDetailPagerFragment.getInstance(bundle), R.id.fragment_container, "news_detail_pager");
            }
            initToolBar();
            AnalyticsTrackingHelper.trackPageView(this, "News_Detail");
        }
    }

    public void initToolBar() {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mTitle);
        Utility.setToolbarColor(mToolBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onReleatedItemClick(News news, int position) {
        Bundle bundle = new Bundle();
        // The store is replaced before the new pager is built, so the pager shows related items of
        // the tapped item's type, and the position is the tapped item's place among them.
        NewsDetailStoreManager.getInstance().mNewsDetailItems = filterNewsItemBasedOnNewsType(news, news.news.get(position).newsType);
        // indexOf returns -1 if the filtered list does not contain that item.
        bundle.putInt("position", NewsDetailStoreManager.getInstance().mNewsDetailItems.indexOf(news.news.get(position)));
        bundle.putLong("newsId", news.news.get(position).newsID);
        bundle.putString("title", mTitle);

        // The configured article URL template has its "@newsID" placeholder replaced with the
        // tapped story's ID; the next line checks the cache for this exact URL.
        String url = ConfigManager.getInstance().getConfiguration().customAPI.articleDetailPageUrl
                .replace("@newsID", String.valueOf(news.news.get(position).newsID));

       // When the device is offline and Volley has no cached entry for the URL, only the alert is
       // shown and the current pager stays; when online, or when a cached copy exists, the pager
       // is replaced.
       if(!Network.isAvailable(this) && VolleyHelper.getInstance(this).mRequestQueue.getCache().get(url) == null){
           Utility.showNoNetworkAlert(this);
       }else{
           FragmentHelper.replaceFragment(this, NewsDetailPagerFragment.getInstance(bundle), R.id.fragment_container);
       }

    }

    @Override
    public void clickWebViewLink(String url) {
        // SettingsActivity receives the link under the "web_url" extra.
        startActivity(new Intent(this, SettingsActivity.class).putExtra("web_url",url));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list when this activity is destroyed.
        NewsDetailStoreManager.getInstance().cleanUp();
    }

    @Override
    public void showOrHideActionBar(boolean show) {
        // Called by hosted fragments to show or hide the toolbar.
        if (show)
            mToolBar.setVisibility(View.VISIBLE);
        else
            mToolBar.setVisibility(View.GONE);
    }
}
