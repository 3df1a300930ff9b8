/*
 * Turns each incoming push message into a system notification that opens HomeActivity.
 * onMessageReceived takes the alert text and, when both a type and a target value are present,
 * builds a NewsItem from them; sendNotification then attaches that item, or null, to the launch
 * intent and posts the notification.
 */
package com.telrirex.news.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.telrirex.news.R;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.utils.Utility;

public class GcmIntentService extends GcmListenerService {

    private static final String NEWS_ID = "target_uri";
    private static final String NEWS_TYPE = "type";

    private static final String ALERT = "alert";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        String title = data.getString(ALERT);
        Utility.Log("data is", data.toString());
        NewsItem newsItem = null;

        // If either field is missing the item stays null, so the notification opens HomeActivity
        // with a null parcel extra.
        if (TextUtils.isEmpty(data.getString(NEWS_TYPE)) || TextUtils.isEmpty(data.getString(NEWS_ID))) {

        } else {
            newsItem = new NewsItem();
            try {
                // A non-numeric type is logged and skipped, leaving newsType at whatever NewsItem
                // sets by default, and that value then picks the branch below.
                newsItem.newsType = Integer.parseInt(data.getString(NEWS_TYPE));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // type 5 carries an image URL instead of a news id
            if (newsItem.newsType == 5) {
                newsItem.imageUrl = data.getString(NEWS_ID);
            } else {
                try {
                    // A non-numeric id is logged and skipped in the same way, so a notification is
                    // still shown.
                    newsItem.newsID = Long.parseLong(data.getString(NEWS_ID));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            newsItem.title = title;
        }

        sendNotification(title, newsItem);
    }

    private void sendNotification(String message, NewsItem item) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses a HomeActivity already in the task by closing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("parcel", item);
        // A time-based request code gives each notification its own PendingIntent; with a shared
        // code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification's
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Builds an android.resource URI that points at the bundled raw sound by its resource id.
        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getPackageName() + "/" + R.raw.notification_sound);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setLargeIcon(bmp)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        if (Utility.isLollipopAndAbove()) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_lollipop);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The time-based id keeps each message as a separate notification instead of replacing the
        // previous one.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
    }
}
