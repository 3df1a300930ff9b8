/*
 * Builds and queues the Volley requests that talk to the push-registration server. These fetch an
 * access key, register or delete the device, read its subscribed nodes and post node
 * subscriptions. Every method is static and adds its request to the shared VolleyHelper queue, and
 * results arrive asynchronously on the caller's listeners. subscribeToAllNodes chains two calls:
 * it reads the device's current subscriptions, and only when there are none does it post every
 * available node through createJsonObjectNodes and subScribeOrUnSubscribeToNode. It wraps the auth
 * key it is given in an Access-Key header, and both requests carry that header.
 */
package com.telrirex.news.gcm;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telrirex.news.common.utils.GsonPostRequest;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.gcm.dto.AccessKeyRequest;
import com.telrirex.news.gcm.dto.RegistrationResponse;
import com.telrirex.news.gcm.dto.SubscriptionRequest;
import com.telrirex.news.gcm.dto.UnRegistrationRequest;
import com.telrirex.news.gcm.dto.UserRegistrationRequest;
import com.telrirex.news.settings.dto.NotificationSubscribedNodes;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RegistrationConnectionManager {

    /**
     * Header name under which subscribeToAllNodes sends the auth key, on both its GET lookup and
     * the POST that follows it.
     */
    private static final String ACCESS_KEY = "Access-Key";

    /**
     * Posts the JSON credentials to <gcmUrl>/accessKey with no extra headers; the parsed
     * RegistrationResponse, whose accessKey field holds the key, goes to listener.
     */
    public static void getAccessKey(Context context, String gcmUrl, Response.Listener<RegistrationResponse> listener,
                                    Response.ErrorListener errorListener) {

        final String url = gcmUrl + "/accessKey";
        final AccessKeyRequest requestObject = new AccessKeyRequest();
        requestObject.user_name = "YOUR_ACCESS_KEY_USER_NAME";
        requestObject.password = "YOUR_ACCESS_KEY_PASSWORD";

        GsonPostRequest<RegistrationResponse> gsonPostRequest = new GsonPostRequest<>(context, Request.Method.POST,
                url, RegistrationResponse.class, null, listener, errorListener, new Gson().toJson(requestObject));

        // With caching off, each call goes to the server instead of being answered from a stored
        // response.
        gsonPostRequest.setShouldCache(false);
        VolleyHelper.getInstance(context).addToRequestQueue(gsonPostRequest);
    }

    /**
     * Registers gcmRegistrationId with <gcmUrl>/user, along with the user's notification window
     * converted from local time to GMT "HH:mm:00" strings.
     */
    public static void doRegistration(Context context, String gcmUrl, Map<String, String> headerParams,
                                      Response.Listener<RegistrationResponse> listener, Response.ErrorListener errorListener, String gcmRegistrationId) {

        final String url = gcmUrl + "/user";
        final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        // Both calendars start at the current instant and only hour and minute are overwritten
        // below, so seconds and milliseconds keep their current values until the strings are
        // rebuilt without them.
        Calendar startTimeCalendar = Calendar.getInstance();
        Calendar endTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTimeZone(TimeZone.getDefault());
        endTimeCalendar.setTimeZone(TimeZone.getDefault());

        // Today's date is kept, so the GMT conversion uses the offset in force now, summer time
        // included; only the hour and minute count once they are converted to GMT.
        startTimeCalendar.set(Calendar.HOUR_OF_DAY, preferenceHelper.getFromHour());
        startTimeCalendar.set(Calendar.MINUTE, preferenceHelper.getFromMinute());
        endTimeCalendar.set(Calendar.HOUR_OF_DAY, preferenceHelper.getToHour());
        endTimeCalendar.set(Calendar.MINUTE, preferenceHelper.getToMinute());

        Date startDate = startTimeCalendar.getTime();
        Date endDate = endTimeCalendar.getTime();

        String fromTime = Utility.getGmtTime(startDate);
        String toTime = Utility.getGmtTime(endDate);

        // The GMT string is split at '/' and index 1 is taken as a ':'-separated time; for a value
        // whose part after '/' is 14:30:15, the first two fields give "14:30:00".
        String[] fromTimeArray = fromTime.split("/");
        String[] toTimeArray = toTime.split("/");

        fromTime = fromTimeArray[1];
        toTime = toTimeArray[1];
        String[] fromTimeArr = fromTime.split(":");
        String[] endTimeArr = toTime.split(":");
        fromTime = fromTimeArr[0] + ":" + fromTimeArr[1] + ":00";
        toTime = endTimeArr[0] + ":" + endTimeArr[1] + ":00";

        // && binds tighter than ||, so if either local bound (not the GMT one) is 00:00, both
        // start and end are sent as 00:00:00; e.g. from 00:00 to 08:00 sends 00:00:00 to 00:00:00
        // instead of the converted window.
        if (preferenceHelper.getFromHour() == 0 && preferenceHelper.getFromMinute() == 0 ||
                preferenceHelper.getToHour() == 0 && preferenceHelper.getToMinute() == 0) {
            fromTime = "00:00:00";
            toTime = "00:00:00";
        }

        final UserRegistrationRequest requestObject = new UserRegistrationRequest();
        requestObject.device_token = gcmRegistrationId;
        requestObject.device_type = "android";
        requestObject.startTime = fromTime;
        requestObject.endTime = toTime;

        GsonPostRequest<RegistrationResponse> request = new GsonPostRequest<>(context, Request.Method.POST, url,
                RegistrationResponse.class, headerParams, listener, errorListener, new Gson().toJson(requestObject));

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }


    /**
     * Posts the registration id to <gcmUrl>/deleteUser; the id is read from preferences, not
     * passed in, so it must already be stored there.
     */
    public static void doUnRegistration(Context context, String gcmUrl, final Map<String, String> headerParams,
                                        Response.Listener<RegistrationResponse> listener, Response.ErrorListener errorListener) {
        String url = gcmUrl + "/deleteUser";
        UnRegistrationRequest requestObject = new UnRegistrationRequest();
        requestObject.regId = PreferenceHelper.getInstance(context).getGcmRegistrationId();

        GsonPostRequest<RegistrationResponse> request = new GsonPostRequest<>(context, Request.Method.POST, url,
                RegistrationResponse.class, headerParams, listener, errorListener, new Gson().toJson(requestObject));

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * GETs <gcmUrl>/userNodes/<stored registration id> and parses the user's subscribed nodes and
     * all available nodes; the tag lets Volley cancel the request by tag.
     */
    public static void getSubscribedNodes(Context context, String gcmUrl, final Map<String, String> headerParams,
                                          Response.Listener<NotificationSubscribedNodes> listener, Response.ErrorListener errorListener, String tag) {

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        String registrationId = preferenceHelper.getGcmRegistrationId();
        String url = gcmUrl + "/userNodes/" + registrationId;

        GsonRequest<NotificationSubscribedNodes> gsonRequest = new GsonRequest<>(context, Request.Method.GET,
                NotificationSubscribedNodes.class, url, listener, errorListener, headerParams, null);

        gsonRequest.setTag(tag);

        VolleyHelper.getInstance(context).addToRequestQueue(gsonRequest);
    }

    /**
     * Subscribes the device to every available node only when the server lists no current
     * subscriptions and the user has not chosen to unsubscribe from all. Otherwise nothing is sent
     * and listener is never called. A failed lookup also ends the flow without calling listener.
     */
    public static void subscribeToAllNodes(final Context context, final String regId, final String gcmUrl, String authKey,
                                           final NotificationListener listener) {
        final Map<String, String> headers = new HashMap<>();
        headers.put(ACCESS_KEY, authKey);
        getSubscribedNodes(context, gcmUrl, headers, new Response.Listener<NotificationSubscribedNodes>() {

            @Override
            public void onResponse(NotificationSubscribedNodes response) {
                // A missing subscribed list counts as no subscriptions; an empty answer changes
                // nothing.
                if (response != null && (response.userSubscribedNodes == null || response.userSubscribedNodes.size() <= 0)
                        && !PreferenceHelper.getInstance(context).getAllUnsubscribedByUser()) {
                    // The same headers map, and so the same Access-Key, goes on the subscription
                    // POST.
                    createJsonObjectNodes(context, gcmUrl, regId, response.allAvailableNodes, headers, listener);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, "ALL_SUBSCRIBE");
    }

    /**
     * Posts regId with the given node list to <gcmUrl>/userNodes and reports the outcome through
     * listener, if one is given; subscribeToAllNodes passes the full list of available nodes here.
     */
    public static void createJsonObjectNodes(final Context context, final String gcmUrl, final String regId, List<String> userNodes, Map<String, String> headers,
                                             final NotificationListener listener) {

        String url = gcmUrl + "/userNodes";
        SubscriptionRequest requestObject = new SubscriptionRequest();
        requestObject.regId = regId;
        requestObject.nodes = userNodes;

        // This POST and the lookup in subscribeToAllNodes share the ALL_SUBSCRIBE tag, so
        // cancelling that tag stops whichever of them is in flight.
        subScribeOrUnSubscribeToNode(context, url, regId, headers, requestObject, new Response.Listener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse response) {
                String status = response.status;
                if(listener != null) {
                    listener.onSubscribeSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null) {
                    listener.onSubscribeFailure();
                }
            }
        }, "ALL_SUBSCRIBE");
    }

    /**
     * Shared POST helper: serialises requestObject with Gson, sends it to the complete url given
     * and tags it; the registration id travels inside requestObject.
     */
    public static void subScribeOrUnSubscribeToNode(Context context, String url, String regId, Map<String, String> headerParams, SubscriptionRequest requestObject,
                                                    Response.Listener<RegistrationResponse> listener,
                                                    Response.ErrorListener errorListener, String tag) {
        GsonPostRequest<RegistrationResponse> request = new GsonPostRequest<>(context, Request.Method.POST, url,
                RegistrationResponse.class, headerParams, listener, errorListener, new Gson().toJson(requestObject));

        request.setTag(tag);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }


    /**
     * Callback for createJsonObjectNodes: success receives the parsed server response, and failure
     * is called on any Volley error; neither is called when the listener is null.
     */
    public interface NotificationListener {
        void onSubscribeSuccess(RegistrationResponse response);
        void onSubscribeFailure();
    }
}
