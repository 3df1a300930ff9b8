/*
 * Builds Volley GET requests for search suggestions and for full search results, which GsonRequest
 * parses into Suggestion or SearchResults, and puts them on the queue from VolleyHelper. Callers
 * get data only through the listeners they pass in. Suggestion requests share one tag, and each
 * new suggestion call first cancels by that tag. Result requests carry no tag.
 */
package com.telrirex.news.search;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.UrlUtils;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.search.dto.SearchResults;
import com.telrirex.news.search.dto.Suggestion;

public class SearchConnectionManager implements Constants.QueryParams {

    /**
     * Tag shared by every suggestion request, so a single cancelRequest call can reach all of
     * them.
     */
    private static final String SEARCH_REQUEST = "search_request";

    public static void downloadSearchSuggestions(Context ctx, String query,
            Response.Listener<Suggestion> listener, Response.ErrorListener errorlistener) {
        // Runs before the new request is tagged and queued, so it can only reach earlier
        // suggestion requests and never the one built below.
        VolleyHelper.getInstance(ctx).cancelRequest(SEARCH_REQUEST);
        GsonRequest<Suggestion> request = new GsonRequest<Suggestion>(ctx, Request.Method.GET,
                Suggestion.class, UrlUtils.getSearchSuggestionUrl(query),
                listener, errorlistener);
        request.setTag(SEARCH_REQUEST);
        VolleyHelper.getInstance(ctx).addToRequestQueue(request);
    }

    /**
     * Not tagged, so the cancel in downloadSearchSuggestions does not reach these requests.
     */
    public static void downloadSearchResults(Context ctx, String query,
            Response.Listener<SearchResults> listener, Response.ErrorListener errorlistener) {
        GsonRequest<SearchResults> request = new GsonRequest<SearchResults>(ctx,
                Request.Method.GET, SearchResults.class, UrlUtils.getSearchUrl(query), listener,
                errorlistener);
        VolleyHelper.getInstance(ctx).addToRequestQueue(request);
    }


}
