/*
 * Turns incoming GCM push messages into status-bar notifications. onReceive handles only messages
 * whose GCM type is "gcm". Payloads with a wzrk_dl extra go to CleverTapAPI, which builds the
 * notification. For all other payloads, the type and target_uri extras become an optional
 * NewsItem, and sendNotification then posts the alert text. That NewsItem travels in the tap
 * intent as the "parcel" extra for HomeActivity.
 */
package com.telrirex.news.clevertap;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.utils.Utility;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String ALERT = "alert";
    private static final String NEWS_TYPE = "type";
    /**
     * The target_uri extra holds a numeric news id, or an image url when the type is 5.
     */
    private static final String NEWS_ID = "target_uri";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        // Any other GCM message type returns here without posting anything.
        if ("gcm".equals(messageType)) {
            if (extras.containsKey("wzrk_dl")) {
                CleverTapAPI.createNotification(context, extras);
            } else {
                String message = extras.getString(ALERT);
                Utility.Log("data is", extras.toString());
                NewsItem currentNewsItem = null;
                // Both the type and the target must be non-empty to build a NewsItem. If either is
                // empty, currentNewsItem stays null and the notification still goes out with a
                // null parcel.
                if(TextUtils.isEmpty(extras.getString(NEWS_TYPE)) == false &&
                        TextUtils.isEmpty(extras.getString(NEWS_ID)) == false){
                    currentNewsItem = new NewsItem();
                    // A non-numeric type leaves newsType at its default, so the tap opens the
                    // home screen only.
                    try {
                        currentNewsItem.newsType = Integer.parseInt(extras.getString(NEWS_TYPE));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // for this news type the target carries an image url instead of a news id
                    if(currentNewsItem.newsType == 5) {
                        currentNewsItem.imageUrl = extras.getString(NEWS_ID);
                    }else {
                        try {
                            // An unparsable id is only logged, and newsID keeps its default value.
                            currentNewsItem.newsID = Long.parseLong(extras.getString(NEWS_ID));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The alert text doubles as the item's title, so it may be null if the push
                    // had no alert.
                    currentNewsItem.title = message;
                }
                // The alert text is posted whether or not a NewsItem was built.
                sendNotification(context, message, currentNewsItem);
            }
        }
    }

    /**
     * Builds a notification titled with the app name, using the alert as both short and expanded
     * text. It uses the launcher icon as the large icon and a bundled sound. Tapping it opens
     * HomeActivity with the NewsItem attached.
     */
    private void sendNotification(Context context, String message, NewsItem newsItem) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("parcel", newsItem);

        // A time-based request code gives each notification its own PendingIntent. Without it,
        // FLAG_UPDATE_CURRENT would overwrite the parcel of an earlier unopened notification. The
        // int cast keeps only the low 32 bits of the milliseconds.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)
                System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The sound uri points at the raw resource by id inside this app's package.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.send_sms);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setLargeIcon(bm)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent);

        // Lollipop and later get a separate small-icon drawable.
        if (Utility.isLollipopAndAbove()) {
            mBuilder.setSmallIcon(R.drawable.ic_notification_lollipop);
        } else {
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A time-based id makes each push a separate notification instead of replacing the last
        // one.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }
}
