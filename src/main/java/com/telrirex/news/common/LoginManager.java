package com.telrirex.news.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager to perform all the http related operations for user login task.
 * This {@link LoginManager} will use {@link VolleyHelper} to perform the http task.
 * 
 */
public class LoginManager extends BaseManager implements Constants.BundleKeys {
    /**
     * To start the social login in the given {@link Context}
     * 
     * @param context
     * @param isFacebookLogin - If its a request for Facebook login then {@code true}.
     * IF its request for G+ login then {@code false}.
     * @param url
     * @param goodListener
     * @param errorListener
     */
    public static void login(Context context, boolean isFacebookLogin, String url, Response.Listener<LoginResult> goodListener,
            Response.ErrorListener errorListener) {
        // The header name tells the server which provider issued the token: ACCESSFBTOKEN for
        // Facebook, ACCESSGTOKEN for Google+.
        Map<String, String> headers = new HashMap<String, String>();
        // The token must already be stored in PreferenceHelper, for example by GooglePlusManager,
        // before this is called.
        headers.put(isFacebookLogin ? "ACCESSFBTOKEN" : "ACCESSGTOKEN", PreferenceHelper
                .getInstance(context).getSocialLoginToken());
        headers.put("secretKey", Utility.getDeviceUniqueId(context));
        headers.put("domain", Utility.getApplicationDomain("hindi"));
        GsonRequest<LoginResult> request = new GsonRequest<LoginResult>(context, Request.Method.GET,
                LoginResult.class, url, goodListener, errorListener, headers, null);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
    }

}
