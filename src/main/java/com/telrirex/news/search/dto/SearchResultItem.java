/*
 * Gson target for one search hit: a NewsItem plus a section string.
 */
package com.telrirex.news.search.dto;

import com.telrirex.news.common.dto.NewsItem;

public class SearchResultItem extends NewsItem {

    public String section;
}
