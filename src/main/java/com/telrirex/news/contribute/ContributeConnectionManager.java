/*
 * Static helpers that each wrap one contribute endpoint in a GsonRequest, parse the JSON body into
 * the given DTO class, and hand it to the shared Volley request queue. Results come back only
 * through the caller's success and error listeners. Each request gets its own fixed tag, so queued
 * requests of one kind can be cancelled together through Volley's cancel-by-tag.
 */
package com.telrirex.news.contribute;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.contribute.dto.CampaignItem;
import com.telrirex.news.contribute.dto.EntryForm;
import com.telrirex.news.contribute.dto.FormUploadResponse;

import java.util.Map;

public class ContributeConnectionManager {

    /**
     * Fetches the entry form with a plain GET and passes no extra headers or parameters, unlike
     * the other two helpers.
     */
    public static void downloadFormItem(Context mContext,String url, Response.Listener<EntryForm> successlistener, Response.ErrorListener errorListener) {
        GsonRequest<EntryForm> request = new GsonRequest<EntryForm>(mContext, Request.Method.GET,
                EntryForm.class, url, successlistener, errorListener);
        request.setTag("user_entry_form");
        VolleyHelper.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Uses GET, but still forwards the header and parameter maps to GsonRequest; CampaignActivity
     * passes null for the parameters.
     */
    public static void downloadCampaignItem(Context mContext,String url, Response.Listener<CampaignItem> successlistener, Response.ErrorListener errorListener, Map<String ,String> header,Map<String, String> post_params) {
        GsonRequest<CampaignItem> request = new GsonRequest<CampaignItem>(mContext, Request.Method.GET,CampaignItem.class, url, successlistener, errorListener, header,post_params);
        request.setTag("campaign_detail");
        VolleyHelper.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * Posts the filled-in form values as POST parameters and expects a FormUploadResponse carrying
     * a success flag and message.
     */
    public static void uploadUserEntryFormData(Context mContext,String url, Response.Listener<FormUploadResponse> successlistener, Response.ErrorListener errorListener, Map<String , String> header,Map<String , String> post_params) {
        GsonRequest<FormUploadResponse> request = new GsonRequest<FormUploadResponse>(mContext, Request.Method.POST, FormUploadResponse.class, url, successlistener, errorListener, header, post_params);
        request.setTag("user_entry_form-upload");
        VolleyHelper.getInstance(mContext).addToRequestQueue(request);
    }

}
