/*
 * Handles push registration with a separate push server on top of GCM. The intent service fetches
 * a GCM token on its worker thread, stores it along with the app version, and passes it to
 * sendRegistrationToServer. Each server operation first asks the push server for an access key and
 * goes on only when a key comes back and the status is not 5; that key then goes in the Access-Key
 * header of the register or unregister call. Results go to an optional
 * NotificationRegistrationListener and to the enabled flag and registration id kept in
 * PreferenceHelper.
 */
package com.telrirex.news.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.telrirex.news.R;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.gcm.dto.RegistrationResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Register on GCM and gets a token
 */
public class GcmRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String FIVE = "5";
    private static final String ACCESS_KEY = "Access-Key";

    public GcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, so the blocking getToken call is
        // allowed here, and the service stops itself when this method returns.
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Utility.Log(TAG, "GCM Registration Token received");
            PreferenceHelper.getInstance(this).setGcmId(token);
            PreferenceHelper.getInstance(this).setAppVersion(Utility.getAppVersion());
            // No listener is passed, so doRegistration subscribes to all nodes itself on success.
            sendRegistrationToServer(this, token, null);


        } catch (Exception e) {
            // Any failure along the way, from fetching the token onward, is only logged; nothing
            // retries, and nothing is stored after the step that failed.
            Utility.Log(TAG, "Failed to complete token refresh" + e);
        }
    }

    public static void sendRegistrationToServer(final Context ctx, final String token,
                                                final NotificationRegistrationListener notificationRegistrationListener) {
        String pushBaseUrl = ctx.getString(R.string.push_server_url);
        RegistrationConnectionManager.getAccessKey(ctx, pushBaseUrl, new Response.Listener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse registrationResponse) {
                // Example: a non-empty key with status 2 goes on to registration, while status 5,
                // an empty key or a null response stops here and only informs the listener, if
                // there is one.
                if (registrationResponse != null && !TextUtils.isEmpty(registrationResponse.accessKey)
                        && !FIVE.equalsIgnoreCase(registrationResponse.status)) {
                    doRegistration(ctx, registrationResponse.accessKey, token, notificationRegistrationListener);
                } else if (notificationRegistrationListener != null) {
                    notificationRegistrationListener.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (notificationRegistrationListener != null) {
                    notificationRegistrationListener.onFailure();
                }
            }
        });
    }

    public static void doRegistration(final Context ctx, final String accessKey, final String token,
                                      final NotificationRegistrationListener notificationListener) {
        // The access key from the first request authenticates this call through the header, and
        // the GCM token is passed separately as the last argument.
        final Map<String, String> header = new HashMap<>();
        header.put(ACCESS_KEY, accessKey);
        String baseUrl = ctx.getString(R.string.push_server_url);
        RegistrationConnectionManager.doRegistration(ctx, baseUrl, header, new Response.Listener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse registrationResponse) {
                if (registrationResponse != null && !TextUtils.isEmpty(registrationResponse.regId)) {
                    PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(ctx);
                    // A non-empty regId is the sign of success; it is saved and push is marked as
                    // enabled.
                    preferenceHelper.setGcmRegistrationId(registrationResponse.regId);
                    preferenceHelper.setGcmEnabled(true);
                    // With no listener, as on the background path, this code subscribes to all
                    // nodes itself; a caller that passes a listener gets the access key instead,
                    // and no subscription happens here.
                    if (notificationListener == null) {
                        RegistrationConnectionManager.subscribeToAllNodes(ctx, registrationResponse.regId, ctx.getString(R.string.push_server_url), accessKey, null);
                    } else {
                        notificationListener.onSuccess(accessKey);
                    }
                } else {
                    if (notificationListener != null)
                        notificationListener.onFailure();
                    // Every failed registration, whether from a bad response or a network error,
                    // turns the enabled flag off.
                    PreferenceHelper.getInstance(ctx).setGcmEnabled(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (notificationListener != null)
                    notificationListener.onFailure();
                PreferenceHelper.getInstance(ctx).setGcmEnabled(false);
            }
        }, token);
    }

    /**
     * Unlike registration, this calls the listener without a null check, so callers must pass one.
     */
    public static void doUnRegistration(final Context ctx, final NotificationRegistrationListener notificationListener) {
        String pushBaseUrl = ctx.getString(R.string.push_server_url);
        RegistrationConnectionManager.getAccessKey(ctx, pushBaseUrl, new Response.Listener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse registrationResponse) {
                if (registrationResponse != null && !TextUtils.isEmpty(registrationResponse.accessKey)) {
                    // When there is no key or the status is 5, no request is made and neither
                    // listener method runs.
                    if (!FIVE.equalsIgnoreCase(registrationResponse.status)) {
                        Map<String, String> header = new HashMap<>();
                        header.put(ACCESS_KEY, registrationResponse.accessKey);
                        RegistrationConnectionManager.doUnRegistration(ctx, ctx.getString(R.string.push_server_url), header, new Response.Listener<RegistrationResponse>() {
                            @Override
                            public void onResponse(RegistrationResponse registrationResponse) {
                                // Success clears the stored push data and turns the enabled flag
                                // off.
                                notificationListener.onSuccess(registrationResponse.accessKey);
                                PreferenceHelper.getInstance(ctx).clearPushData();
                                PreferenceHelper.getInstance(ctx).setGcmEnabled(false);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                notificationListener.onFailure();
                                // Either failure, here or in the key request, sets the enabled
                                // flag back to true.
                                PreferenceHelper.getInstance(ctx).setGcmEnabled(true);
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                notificationListener.onFailure();
                PreferenceHelper.getInstance(ctx).setGcmEnabled(true);
            }
        });

    }


    /**
     * Runs the same key-then-unregister sequence as doUnRegistration, but against the phase one
     * notification URL, which it uses for both requests, and it changes no stored preferences.
     */
    public static void doUnregisterPhaseOneNotification(final Context ctx, final NotificationRegistrationListener notificationListener) {
        final String pushBaseUrl = ctx.getString(R.string.phase_one_notification_url);
        RegistrationConnectionManager.getAccessKey(ctx, pushBaseUrl, new Response.Listener<RegistrationResponse>() {
            @Override
            public void onResponse(RegistrationResponse registrationResponse) {
                if (registrationResponse != null && !TextUtils.isEmpty(registrationResponse.accessKey)) {
                    if (!FIVE.equalsIgnoreCase(registrationResponse.status)) {
                        Map<String, String> header = new HashMap<>();
                        header.put(ACCESS_KEY, registrationResponse.accessKey);
                        RegistrationConnectionManager.doUnRegistration(ctx, pushBaseUrl, header, new Response.Listener<RegistrationResponse>() {
                            @Override
                            public void onResponse(RegistrationResponse registrationResponse) {
                                // A null response reports neither success nor failure.
                                if (registrationResponse != null) {
                                    notificationListener.onSuccess(registrationResponse.accessKey);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                notificationListener.onFailure();
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                notificationListener.onFailure();
            }
        });

    }

    /**
     * Callback for the operations that take a listener; onSuccess receives the access key from the
     * register step, or after unregistering, the key found in the server's response.
     */
    public interface NotificationRegistrationListener {
        public void onSuccess(String accessKey);

        public void onFailure();
    }

}
