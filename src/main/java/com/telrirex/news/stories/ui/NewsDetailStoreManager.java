/*
 * Holds, as one process-wide instance, the news list that the detail pager reads in its onCreate.
 * getInstance creates the instance lazily. cleanUp drops it, so the next getInstance returns a
 * fresh instance whose list is null until it is set again.
 */
package com.telrirex.news.stories.ui;

import com.telrirex.news.common.BaseManager;
import com.telrirex.news.common.dto.NewsItem;

import java.util.List;

public class NewsDetailStoreManager extends BaseManager {

    private static NewsDetailStoreManager sInstance;
    public List<NewsItem> mNewsDetailItems;

    private NewsDetailStoreManager() {
    }

    public static NewsDetailStoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new NewsDetailStoreManager();
        }
        return sInstance;
    }

    @Override
    public void cleanUp() {
        sInstance = null;
        super.cleanUp();
    }

    public List<NewsItem> getDetailNewsItems() {
        return mNewsDetailItems;
    }
}
