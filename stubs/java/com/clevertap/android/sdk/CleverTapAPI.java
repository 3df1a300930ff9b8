// Stand-in for CleverTap's CleverTapAPI. getInstance needs the manifest meta-data
// "CLEVERTAP_ACCOUNT_ID" and "CLEVERTAP_TOKEN" and the INTERNET permission. There is no CleverTap
// server: the events and the user profile are kept in memory, one instance per application, so
// a read sees what was written. Profile reads need enablePersonalization(); a multi-value
// property reads back as a JSONArray, other properties as they were pushed.
package com.clevertap.android.sdk;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {

    private static final String TAG = "CleverTap";

    private static CleverTapAPI sInstance;
    private static int sDebugLevel;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();

    private final Context mContext;
    private boolean mPersonalization;

    private CleverTapAPI(Context context) {
        mContext = context;
    }

    /** Above 0, every event and profile update is logged. */
    public static void setDebugLevel(int level) {
        sDebugLevel = level;
    }

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            PackageManager packageManager = application.getPackageManager();
            Bundle metaData;
            String[] permissions;
            try {
                metaData = packageManager.getApplicationInfo(application.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                permissions = packageManager.getPackageInfo(application.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (metaData == null || metaData.get("CLEVERTAP_ACCOUNT_ID") == null || metaData.get("CLEVERTAP_TOKEN") == null) {
                throw new CleverTapMetaDataNotFoundException("CLEVERTAP_ACCOUNT_ID and CLEVERTAP_TOKEN meta-data needed");
            }
            if (permissions == null || !Arrays.asList(permissions).contains(Manifest.permission.INTERNET)) {
                throw new CleverTapPermissionsNotSatisfied(Manifest.permission.INTERNET + " needed");
            }
            sInstance = new CleverTapAPI(application);
        }
        return sInstance;
    }

    public void enablePersonalization() {
        mPersonalization = true;
    }

    /**
     * Shows a CleverTap push as a plain notification: its "nt" title (else the app's name) and
     * "nm" message, opening its "wzrk_dl" deep link (else the app).
     */
    public static void createNotification(Context context, Bundle extras) {
        String title = extras.getString("nt", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        String message = extras.getString("nm", "");
        String deepLink = extras.getString("wzrk_dl");
        Intent intent = deepLink != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        int id = (int) System.currentTimeMillis();
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    public class EventHandler {

        private final List<String> mEvents = new ArrayList<>();

        /**
         * Only the event name is kept here; its properties are only logged at debug level, whereas
         * the library records them with the event.
         */
        public synchronized void push(String eventName, Map<String, Object> eventActions) {
            mEvents.add(eventName);
            if (sDebugLevel > 0) {
                Log.d(TAG, "event " + eventName + " " + eventActions);
            }
        }
    }

    public class ProfileHandler {

        private final Map<String, Object> mProfile = new HashMap<>();

        public synchronized void push(Map<String, Object> profile) {
            mProfile.putAll(profile);
            if (sDebugLevel > 0) {
                Log.d(TAG, "profile " + profile);
            }
        }

        /** The property, or null when unset or when personalization is off. */
        public synchronized Object getProperty(String name) {
            if (!mPersonalization) {
                return null;
            }
            Object value = mProfile.get(name);
            return value instanceof List ? new JSONArray((List<?>) value) : value;
        }

        public synchronized void addMultiValuesForKey(String key, ArrayList<String> values) {
            List<String> list = multiValues(key);
            for (String value : values) {
                if (!list.contains(value)) {
                    list.add(value);
                }
            }
        }

        public synchronized void removeMultiValuesForKey(String key, ArrayList<String> values) {
            multiValues(key).removeAll(values);
        }

        /**
         * Only id, name and email are taken in this stub, while the library's method also maps
         * further Facebook fields such as gender and birthday.
         */
        public void pushFacebookUser(JSONObject user) {
            if (user == null) {
                return;
            }
            Map<String, Object> profile = new HashMap<>();
            profile.put("FBID", user.optString("id"));
            profile.put("Name", (user.optString("first_name") + " " + user.optString("last_name")).trim());
            profile.put("Email", user.optString("email"));
            push(profile);
        }

        /**
         * Only the display name is kept here, with no Google+ id or other person fields, unlike
         * the library's method.
         */
        public void pushGooglePlusPerson(Person person) {
            if (person == null) {
                return;
            }
            Map<String, Object> profile = new HashMap<>();
            profile.put("Name", person.getDisplayName());
            push(profile);
        }

        /** The key's values as a list, a single value becoming its first item. */
        @SuppressWarnings("unchecked")
        private List<String> multiValues(String key) {
            Object value = mProfile.get(key);
            if (value instanceof List) {
                return (List<String>) value;
            }
            List<String> list = new ArrayList<>();
            if (value != null) {
                list.add(String.valueOf(value));
            }
            mProfile.put(key, list);
            return list;
        }
    }
}
