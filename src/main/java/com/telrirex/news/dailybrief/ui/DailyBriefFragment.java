/*
 * One tab of the daily brief. It reads its feed URL from the fragment arguments on attach, starts
 * the download once the activity is created, and on completion fills a cover-flow carousel with
 * the news items. It reaches the host through casts: item clicks go to onNewsItemClick with the
 * whole list and the position, and the section banner goes to loadBackdrop only while this tab is
 * visible. setUserVisibleHint replays the saved banner when the tab becomes visible later. A
 * non-empty ad id is passed to mAdIdListener, and a failure only hides the progress bar.
 */
package com.telrirex.news.dailybrief.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.dailybrief.DailyBriefConnectionManager;
import com.telrirex.news.dailybrief.dto.DailyBriefFeed;
import com.telrirex.news.dailybrief.ui.adapters.DailyBriefNewsItemAdapter;
import com.telrirex.news.stories.dto.News;

import java.util.ArrayList;

public class DailyBriefFragment extends BaseFragment implements DailyBriefConnectionManager.DailyBriefDownloadCompleted {
    private ProgressBar mProgressBar;

    private TextView txtPosition;

    private FancyCoverFlow mCoverFlow;

    private ArrayList<NewsItem> items = null;

    /**
     * A new manager is made in every onActivityCreated, and each one fetches once.
     */
    private DailyBriefConnectionManager downloader = null;

    private String url;

    private String mSectionImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dailybrief, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        downloader = new DailyBriefConnectionManager(getActivity());

        // Negative spacing makes neighbouring covers overlap.
        mCoverFlow.setSpacing(-60);

        // Started here, after onCreateView, so the views the callback uses already exist.
        downloader.fetchFeed(url, this);

    }

    private void initViews(View view) {
        //Feed loading progress bar
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progressBar);
        txtPosition = (TextView) view.findViewById(R.id.txt_item_position);

        mCoverFlow = (FancyCoverFlow) view.findViewById(R.id.view_briefitem);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach, so the URL is set before onActivityCreated uses it.
        url = (String) getArguments().get("brieftype_url");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the carousel items when the tab returns to the foreground.
        if(mCoverFlow.getAdapter() != null) {
            ((DailyBriefNewsItemAdapter) mCoverFlow.getAdapter()).notifyDataSetChanged();
        }
    }
    @Override
    public void onDownloadComplete(DailyBriefFeed briefFeed) {
        // A response can arrive after the fragment is detached; returning early keeps the code
        // below from using a missing activity.
        if (!isAdded()) {
            return;
        }
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // Gson fills a List field with an ArrayList, so the cast holds for parsed feeds.
        items = (ArrayList<NewsItem>) briefFeed.newsItems;
        DailyBriefNewsItemAdapter adapter = new DailyBriefNewsItemAdapter(items, getActivity());
        mCoverFlow.setAdapter(adapter);
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(getActivity() instanceof DailyBriefActivity) {
                    News news = new News();
                    // The click handler reads the current items field, so the host gets the full
                    // list for paging.
                    news.news = items;
                    ((DailyBriefActivity) getActivity()).onNewsItemClick(news, position);
                }
            }
        });
        mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Shown counting from one; position 0 of 10 items shows "1 of 10".
                txtPosition.setText((position+1) + " of " + items.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //Sets the banner for the selected tab
        mSectionImage = briefFeed.sectionImage;
        // The pager also builds neighbouring tabs, so only the visible one sets the shared banner;
        // the others wait for setUserVisibleHint.
        if(getActivity() instanceof DailyBriefActivity && getUserVisibleHint()) {
            ((DailyBriefActivity) getActivity()).loadBackdrop(briefFeed.sectionImage);
        }
        // Null or empty ad ids are skipped.
        if(!TextUtils.isEmpty(briefFeed.adId)) {
            mAdIdListener.onAdIdChange(briefFeed.adId);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A tab loaded off screen shows its banner once it is selected.
        if (isVisibleToUser && mSectionImage != null && getActivity() instanceof DailyBriefActivity) {
            ((DailyBriefActivity) getActivity()).loadBackdrop(mSectionImage);
        }
    }

    @Override
    public void onDownloadFailed() {
        // The carousel stays empty, and nothing retries here.
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by DailyBriefActivity to set the shared header image.
     */
    public interface BackDropLoader {
        void loadBackdrop(String url);
    }
}
