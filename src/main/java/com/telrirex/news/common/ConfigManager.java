/*
 * Keeps the app's remote Configuration in a process-wide singleton. downloadConfiguration fetches
 * it with a GsonRequest queued on VolleyHelper. It fills each empty theme colour from the matching
 * colour resource, stores the result and then tells the listener. Errors and null responses reach
 * onDownFailure and leave any earlier configuration in place. getNavigationItems flattens the
 * stored menu groups into one list, so it returns nothing useful before a download succeeds.
 * mSelectedSection separately records the chosen section.
 */
package com.telrirex.news.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.Configuration;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigManager {

    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static ConfigManager sInstance;
    public Configuration mConfiguration;
    /**
     * Stays 0 until setSelectedSection is called.
     */
    public int mSelectedSection = 0;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if(sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    public void downloadConfiguration(final Context ctx, String url,
                                      final ConfigDownloadListener listener, String tag) {
        HashMap<String, String> customHeaders = new HashMap<String, String>();
        // The version header is the literal "3.0"; it matches BuildConfig.VERSION_NAME today but
        // is not read from it.
        customHeaders.put("appVersion", "3.0");
        GsonRequest<Configuration> request = new GsonRequest<Configuration>(ctx, Request.Method.GET,
                Configuration.class, url, new Response.Listener<Configuration>() {
            @Override
            public void onResponse(Configuration response) {
                if(response == null) {
                    listener.onDownFailure();
                } else {
                    // Integer.toHexString includes the alpha byte, so an opaque colour int
                    // 0xFF303F9F becomes "#ff303f9f", an #AARRGGBB string.
                    if(TextUtils.isEmpty(response.customAPI.appTheme.AndroidStatusBarColour)) {
                        response.customAPI.appTheme.AndroidStatusBarColour =
                                "#"+ Integer.toHexString(ContextCompat.getColor(ctx, R.color.color_primary_dark));
                    }
                    if(TextUtils.isEmpty(response.customAPI.appTheme.CategoryColour)) {
                        response.customAPI.appTheme.CategoryColour =
                                "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.tab_default_color));
                    }
                    if(TextUtils.isEmpty(response.customAPI.appTheme.MenuSelectionColour)) {
                        response.customAPI.appTheme.MenuSelectionColour =
                                "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.left_menu_selected));
                    }
                    if(TextUtils.isEmpty(response.customAPI.appTheme.navigationBarColor)) {
                        response.customAPI.appTheme.navigationBarColor =
                                "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.color_primary));
                    }
                    if(TextUtils.isEmpty(response.customAPI.appTheme.SelectionColour)) {
                        response.customAPI.appTheme.SelectionColour =
                                "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.tab_indicator_color));
                    }
                    // Stored only after the defaults are filled, so readers of getConfiguration
                    // see completed theme colours.
                    mConfiguration = response;
                    listener.onDownloadSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDownFailure();
            }
        }, customHeaders, null);
        // The request is tagged with its url, so the queue can cancel it by that url.
        // setShouldCache lets Volley reuse a cached response.
        request.setTag(url);
        request.setShouldCache(true);
        VolleyHelper.getInstance(ctx).addToRequestQueue(request);
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    /**
     * Walks the groups in order and flags the last section of every group except the final one, so
     * the flag marks the item just before a group boundary. For example, groups of sizes 2 and 3
     * give five items with only the second flagged. The items are the Configuration's own objects,
     * so their flags persist across calls. With no configuration or no groups, an empty list comes
     * back.
     */
    public List<NavigationItem> getNavigationItems() {
        List<NavigationItem> sectionsList = new ArrayList<NavigationItem>();
        NavigationItem navigationItem;
        int groupIndex = 0;
        if(getConfiguration() != null && getConfiguration().appMenus.size() > 0){
            for(Configuration.Group group : getConfiguration().appMenus){
                for(int i=0; i < group.sections.size(); i++){
                    navigationItem = group.sections.get(i);
                    if(groupIndex < getConfiguration().appMenus.size() - 1) {
                        if(i == group.sections.size() - 1){
                            navigationItem.mIsSectionBegining = true;
                        }
                    }
                    sectionsList.add(navigationItem);
                }
                groupIndex++;
            }
        }
        return sectionsList;
    }

    public void setSelectedSection(int sectionId) {
        mSelectedSection = sectionId;
    }

    public int getSelectedSection() {
        return mSelectedSection;
    }

    /**
     * Each download ends in exactly one of these calls: success with the stored configuration, or
     * failure.
     */
    public interface ConfigDownloadListener {
        public void onDownloadSuccess(Configuration configuration);
        public void onDownFailure();
    }
}
