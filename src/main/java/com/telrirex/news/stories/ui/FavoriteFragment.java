/*
 * Lists the user's saved items of one kind in a vertical RecyclerView. The "newsType" argument
 * picks the source from FavoriteHelper: "news" gives stories, "video" gives videos and any other
 * value gives photos. setAdapter then either shows a FavoriteAdapter or reveals the empty view.
 * The fragment is also the adapter's click listener. The clicked view carries its item and its
 * position as tags, and onClick turns the whole current list into a News of lightweight NewsItems,
 * so the shared item-click listener can page through every favorite starting from the tapped one.
 */
package com.telrirex.news.stories.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrirex.news.R;
import com.telrirex.news.common.dto.BaseItem;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.dto.News;
import com.telrirex.news.stories.dto.NewsDetailItem;
import com.telrirex.news.stories.ui.adapter.FavoriteAdapter;
import com.telrirex.news.video.dto.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements Constants.BundleKeys, View.OnClickListener {

    private RecyclerView mRecyclerView;

    /**
     * Holds the list last passed to setAdapter. onClick rebuilds the pager list from it, so it
     * must be set before any item can be clicked.
     */
    List<? extends BaseItem> mNewsList;

    private TextView mEmptyView;

    private LinearLayoutManager mLayoutManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fravorite, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Each branch copies the helper's list into a new ArrayList before handing it to
            // setAdapter; the type names are compared without regard to case.
            if (bundle.getString("newsType").equalsIgnoreCase("news")) {
                List<NewsDetailItem> newsItems = new ArrayList<>();
                newsItems.addAll(FavoriteHelper.getInstance().getFavoriteNewsList());
                setAdapter(newsItems, "news");

            } else if (bundle.getString("newsType").equalsIgnoreCase("video")) {
                List<VideoItem> videoItems = new ArrayList<>();
                videoItems.addAll(FavoriteHelper.getInstance().getFavoriteVideoList());
                setAdapter(videoItems, "video");
            } else {
                List<NewsItem> photoItems = new ArrayList<>();
                photoItems.addAll(FavoriteHelper.getInstance().getFavoritePhotoList());
                setAdapter(photoItems, "photo");

            }


        }
    }

    private void setAdapter(List<? extends BaseItem> newsList, String newsType) {
        mNewsList = newsList;
        // A null or empty list leaves the RecyclerView without an adapter and shows the empty view
        // instead.
        if (newsList != null && newsList.size() > 0) {
            mRecyclerView.setAdapter(new FavoriteAdapter(newsList, this));
            mEmptyView.setVisibility(View.GONE);
        } else {
            if ("hindi".equalsIgnoreCase("DNA")) {
                mEmptyView.setVisibility(View.VISIBLE);
                if(newsType.equalsIgnoreCase("news")){
                    mEmptyView.setText("You have not marked any stories to read later. You can select stories to see them later.");
                }else if (newsType.equalsIgnoreCase("video")){
                    mEmptyView.setText("You have not marked any videos to read later. You can select videos to see them later.");

                }else{
                    mEmptyView.setText("You have not marked any photos to read later. You can select photos to see them later.");


                }
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The adapter must have stored the BaseItem as the view's plain tag and the position under
        // the key R.layout.adapter_news_item; if the position tag is missing, unboxing it to int
        // throws.
        BaseItem baseItem = (BaseItem) v.getTag();
        int position = (int) v.getTag(R.layout.adapter_news_item);
        NewsItem newsItem = new NewsItem();
        newsItem.newsID = baseItem.getNewsId();
        newsItem.title = baseItem.getNewsTitle();
        newsItem.newsType = baseItem.getNewsType();
        News news=new News();
        List<NewsItem> favItemList=new ArrayList<>();
        NewsItem item=null;
        // Each favorite becomes a NewsItem carrying only its type, ID, title and timestamp, in
        // list order, so the position still points at the tapped item. For example, tapping the
        // third of five saved stories sends five items with position 2.
        for(BaseItem favItem:mNewsList){
             item=new NewsItem();
            item.newsType=favItem.getNewsType();
            item.newsID=favItem.getNewsId();
            item.title=favItem.getNewsTitle();
            item.timestamp=favItem.getNewsTimeStamp();
            favItemList.add(item);
        }
        news.news=favItemList;
        // mItemClickListener is inherited from BaseFragment, which opens the detail flow.
        mItemClickListener.onNewsItemClick(news, position);
    }
}
