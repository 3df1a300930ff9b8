/*
 * Downloads the first page of a news section and shows it in a cover-flow carousel, with an "N of
 * M" counter and an optional scrolling breaking-news banner. onActivityCreated starts the download
 * from the "url" argument and wires the selection and click listeners. The response callback fills
 * mNewsItemList, mTotalItemCount and the adapter, which those listeners then read. A click wraps
 * the whole list in a News and hands it, with the position, to the hosting BaseActivity. onResume
 * redraws an adapter that already exists.
 */
package com.telrirex.news.stories.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.UrlUtils;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.stories.NewsConnectionManager;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.ui.adapter.LatestNewsAdapter;

import java.util.List;

/**
 * Shows the latest news in a cover flow.
 */
public class LatestNewsFragment extends BaseFragment {


    private FancyCoverFlow mCoverFlow;
    private ProgressBar mProgressBar;
    private TextView mTxtCount;
    /**
     * Size of the downloaded list, used as the M in the counter; it stays 0 until a non-empty
     * response arrives.
     */
    private int mTotalItemCount;
    /**
     * Null until a non-empty list arrives; the click listener passes it on unchanged.
     */
    private List<NewsItem> mNewsItemList;

    protected View mBreakingNewsContainer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_news, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mCoverFlow = (FancyCoverFlow) view.findViewById(R.id.view_latest_news);
        mTxtCount = (TextView) view.findViewById(R.id.txt_count);
        mBreakingNewsContainer = view.findViewById(R.id.breaking_news_container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Negative spacing makes neighbouring covers overlap by 30 pixels.
        mCoverFlow.setSpacing(-30);
        // Volley delivers its result asynchronously, so both listeners below are attached before
        // the adapter can appear.
        downloadNewsList();

        mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based, so with 12 items the first cover reads "1 of 12".
                mTxtCount.setText(position + 1 + " of " + mTotalItemCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news=new News();
                news.news=mNewsItemList;

                ((BaseActivity)getActivity()).onNewsItemClick(news,position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first successful response arrives; after that, the
        // existing covers are redrawn whenever the fragment resumes.
        if (mCoverFlow.getAdapter() != null) {
            ((LatestNewsAdapter) mCoverFlow.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Download news list and show first item.
     */
    private void downloadNewsList() {
        // The "url" argument must be present; UrlUtils builds the final request URL from it with 0
        // as the second argument.
        String url = UrlUtils.getNewsFinalUrl(getArguments().getString("url"), 0);
        NewsConnectionManager.downloadNewsList(getActivity(), url, new Response.Listener<News>() {
            @Override
            public void onResponse(News response) {
                // The result is ignored if the fragment no longer has an activity or the body
                // parsed to null.
                if (getActivity() != null && response != null) {
                    mProgressBar.setVisibility(View.GONE);

                    // Show breaking news layout for Initial news list call.
                    if (!TextUtils.isEmpty(response.breakingNews)) {
                        mBreakingNewsContainer.setVisibility(View.VISIBLE);
                        TextView breakingNewsTV = (TextView) mBreakingNewsContainer.findViewById(R.id.breaking_news);
                        breakingNewsTV.setText(Html.fromHtml(response.breakingNews));
                        // Selecting the TextView is what lets it scroll as a marquee when its
                        // layout uses marquee ellipsizing.
                        breakingNewsTV.setSelected(true);
                    }

                    // A missing or empty list leaves the carousel without an adapter and the
                    // counter hidden.
                    if (response.news != null && response.news.size() > 0) {
                        mTotalItemCount = response.news.size();
                        mTxtCount.setVisibility(View.VISIBLE);
                        mNewsItemList = response.news;
                        mCoverFlow.setAdapter(new LatestNewsAdapter(response.news));
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    // Only when the device is offline is the downloading flag cleared, and the
                    // no-network alert is shown only if the fragment is visible to the user; other
                    // errors just hide the progress bar.
                    if (!Network.isAvailable(getActivity())) {
                        mIsDataDownloading = false;
                        if (getUserVisibleHint())
                            Utility.showNoNetworkAlert(getActivity());
                    }
                }
            }
        }, mRequestTag, Request.Priority.NORMAL, false);
    }
}
