/*
 * Static helpers that keep no state of their own: they read device facts, settings, preferences
 * and the loaded configuration, show dialogs and toasts, and format values. The theme colour
 * setters share getAppTheme, which yields null until ConfigManager holds a configuration, so
 * before then each one falls back to a default or does nothing. formatDate's patterns use the
 * device locale and default time zone, while getGmtTime pins GMT. replaceHtmlContent reads the
 * asset template on every call and substitutes the article into its placeholders.
 */
package com.telrirex.news.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrirex.news.BuildConfig;
import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.CustomApi;
import com.telrirex.news.settings.ui.SettingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: alerts and toasts, theme colours from the configuration,
 * dates, device facts, the story page template and media file details.
 */
public class Utility {

    private static final String TAG = "WeltaVia";

    /**
     * Writes at debug level under the one TAG, with the caller's tag folded into the message, so
     * all such lines share a single logcat tag.
     */
    public static void Log(String tag, String msg) {
        android.util.Log.d(TAG, tag + ": " + msg);
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLongTime(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static boolean isInternetOn(Context ctx) {
        return Network.isAvailable(ctx);
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public static void showNoNetworkAlert(Context ctx) {
        displayAlertDialog(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.no_internet_con),
                ctx.getString(R.string.ok_text), null);
    }

    /**
     * No-network alert for a screen that cannot show anything offline: OK closes the screen.
     */
    public static void showNoNetworkAlertForHome(final Activity activity) {
        displayAlertDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.no_internet_con),
                activity.getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
    }

    /**
     * A null listener still leaves a working button, since AlertDialog dismisses itself on a
     * button press.
     */
    public static void displayAlertDialog(Context ctx, String title, String msg, String btnText,
                                          DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton(btnText, listener).show();
    }

    /**
     * The button labels are string resource ids, unlike displayAlertDialog, which takes text. With
     * cancelable false, the back key and outside taps do not dismiss the dialog, so one of the two
     * buttons must be pressed.
     */
    public static void displayAlertDialogWithTwoBtn(Context ctx, String title, String msg, int positiveText, int negativeText,
                                                    DialogInterface.OnClickListener positiveListener,
                                                    DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    public static void showAlertDialog(Context ctx, String msg) {
        displayAlertDialog(ctx, ctx.getString(R.string.app_name), msg, ctx.getString(R.string.ok_text), null);
    }

    /**
     * The callers treat null as keeping the default colour.
     */
    private static CustomApi.AppTheme getAppTheme() {
        if (ConfigManager.getInstance().getConfiguration() == null) {
            return null;
        }
        return ConfigManager.getInstance().getConfiguration().customAPI.appTheme;
    }

    /**
     * Colours the status bar with the configured colour, or with colorRes before a configuration
     * has loaded.
     */
    public static void setLollipopStatusBar(Activity activity, int colorRes) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // untouched.
        if (isLollipopAndAbove()) {
            CustomApi.AppTheme theme = getAppTheme();
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, for example one without the leading '#'.
            activity.getWindow().setStatusBarColor(theme != null ? Color.parseColor(theme.AndroidStatusBarColour)
                    : ContextCompat.getColor(activity, colorRes));
        }
    }

    public static void setToolbarColor(Toolbar toolbar) {
        CustomApi.AppTheme theme = getAppTheme();
        // Before a configuration loads, the toolbar keeps whatever colour its layout gave it.
        if (theme != null) {
            toolbar.setBackgroundColor(Color.parseColor(theme.navigationBarColor));
        }
    }

    /**
     * Works like setToolbarColor but applies the category colour to text.
     */
    public static void setTextColor(TextView textView) {
        CustomApi.AppTheme theme = getAppTheme();
        if (theme != null) {
            textView.setTextColor(Color.parseColor(theme.CategoryColour));
        }
    }

    public static boolean isLollipopAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroidKitKatAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static String getDeviceUniqueId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the empty string, so callers never get null.
        return id != null ? id : Constants.EMPTY_STRING;
    }

    /**
     * The server tells the app's language editions apart by this value; it is the flavour name.
     */
    public static String getApplicationDomain(String flavour) {
        return flavour;
    }

    public static void clearLoginUserAccessToken(Context ctx) {
        PreferenceHelper.getInstance(ctx).clearLoginUserInfo();
    }

    /**
     * The versionCode from BuildConfig, which getGcmRegistrationId compares with the one stored
     * beside the push token.
     */
    public static int getAppVersion() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * The push services ship with the app's Play services, so they are always there.
     */
    public static boolean checkPlayServices(Activity activity) {
        return true;
    }

    /**
     * The stored push token, or "" when there is none or it was saved by another app version, so
     * that a new one is requested.
     */
    public static String getGcmRegistrationId(Context ctx) {
        PreferenceHelper helper = PreferenceHelper.getInstance(ctx);
        // Example: a token saved while version 12 was installed is dropped once version 13 runs,
        // because 12 != 13.
        if (helper.getAppVersion() != getAppVersion()) {
            return Constants.EMPTY_STRING;
        }
        return helper.getGcmId();
    }

    public static String getGmtTime(Date date) {
        // The shared formatter is cloned so that setTimeZone does not change it for other callers;
        // SimpleDateFormat instances are also not safe to share across threads.
        DateFormat format = (DateFormat) Constants.GTM_FORMATER.clone();
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    public static void rateApplication(Activity activity) {
        // The link is the market prefix, then "?id=", then this app's package name.
        Uri uri = Uri.parse(Constants.KeyConstants.MARKET_LINK + "?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showToast(activity, activity.getString(R.string.loading_error));
        }
    }

    /**
     * Any code other than PHOTO and VIDEO, including unknown ones, is reported as "Article".
     */
    public static String getNewsType(int newsType) {
        switch (newsType) {
            case Constants.ArticleType.PHOTO:
                return "Photo";
            case Constants.ArticleType.VIDEO:
                return "Video";
            default:
                return "Article";
        }
    }

    private static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is built per call in the device's default locale and time zone,
        // so month names and AM/PM markers follow the device.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getDateString(long millis) {
        // Uses a 12-hour clock with AM/PM, unlike getFormattedDate's 24-hour HH.
        return formatDate(millis, "dd MMM yyyy, hh:mm a");
    }

    public static String getReleatedNewsFormattedDate(long millis) {
        return formatDate(millis, "dd MMM yyyy");
    }

    public static String getFormattedDate(long millis) {
        return formatDate(millis, "dd-MM-yyyy HH:mm");
    }

    /**
     * "5 minutes ago" and the like, or "0" for a missing time.
     */
    public static String getRelativeTime(long millis) {
        // Zero or negative times count as missing.
        if (millis <= 0) {
            return "0";
        }
        // The span is measured against now, with minutes as the smallest unit reported. Past times
        // read as "... ago" and future ones as "in ...".
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String timeDifference(long millis) {
        // Example: 3,725,000 ms is 3725 s, giving "01:02:05". Hours are not wrapped at 24, so
        // 90,000,000 ms gives "25:00:00"; any leftover below a second is dropped.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static int convertDpToPixel(float dp, Context ctx) {
        // Example: 16 dp at density 2.0 is 32 px, and 3 dp at density 1.5 is 4.5, which rounds to
        // 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics()));
    }

    public static int getDeviceWidthPixel(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDeviceWidth(Context ctx) {
        // The same pixel count as getDeviceWidthPixel, widened to float; it is not in dp.
        return getDeviceWidthPixel(ctx);
    }

    /**
     * Fills the story page template from the assets with the article; a missing part becomes
     * empty text.
     */
    public static String replaceHtmlContent(Context ctx, String title, long timestamp, String summary, String description) {
        String page;
        try {
            // Only the last segment of the configured template path is used as the asset name.
            InputStream in = ctx.getAssets().open(Uri.parse(Constants.NEWS_TEMPLATE_FILE_PATH).getLastPathSegment());
            // The buffer is sized from available() and filled by a single read.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            page = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The failure is logged, and the caller gets an empty page rather than a partly filled
            // one.
            Log(TAG, "story template unreadable: " + e);
            return Constants.EMPTY_STRING;
        }
        // Each placeholder is replaced wherever it occurs, and the date is formatted with
        // getDateString.
        return page.replace(Constants.KeyConstants.STORY_TITLE, title != null ? title : Constants.EMPTY_STRING)
                .replace(Constants.KeyConstants.STORY_DATE, getDateString(timestamp))
                .replace(Constants.KeyConstants.STORY_SUMMARY, summary != null ? summary : Constants.EMPTY_STRING)
                .replace(Constants.KeyConstants.STORY_TEXT, description != null ? description : Constants.EMPTY_STRING);
    }

    /**
     * Opens the article's comment thread, a page of the configured comments service.
     */
    public static void commentClick(Activity activity, String shortName, String identifier, String title, String url) {
        // The comments page address comes from the loaded configuration.
        String commentsUrl = ConfigManager.getInstance().getConfiguration().customAPI.commentsUrl;
        // appendQueryParameter percent-encodes each value, so titles and urls containing spaces or
        // '&' survive intact.
        String pageUrl = Uri.parse(commentsUrl).buildUpon()
                .appendQueryParameter(Constants.BundleKeys.SHORT_NAME, shortName)
                .appendQueryParameter(Constants.BundleKeys.IDENTIFIER, identifier)
                .appendQueryParameter(Constants.BundleKeys.TITLE_KEY, title)
                .appendQueryParameter(Constants.BundleKeys.URL, url).build().toString();
        // SettingsActivity is started with the article title and the built address as extras.
        activity.startActivity(new Intent(activity, SettingsActivity.class)
                .putExtra(Constants.BundleKeys.TITLE_KEY, title)
                .putExtra(Constants.BundleKeys.WEB_URL, pageUrl));
        // The comments page view is recorded after the screen has been started.
        AnalyticsTrackingHelper.trackPageView(activity, AnalyticsTrackingHelper.COMMENTS);
    }

    public static String encodeString(String text) {
        return UrlUtils.encode(text);
    }

    public static boolean emailValidator(String email) {
        // Null and empty strings are rejected before matching; anything else must match the
        // platform's email pattern as a whole.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void setErrorMsg(EditText editText, String msg) {
        editText.setError(msg);
        // Focus moves to the field, so the user lands on the failing input.
        editText.requestFocus();
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            // Flags 0 asks for basic package info only, and a lookup that finds no such package
            // throws NameNotFoundException.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The text as UTF-8, the encoding the Facebook share takes.
     */
    public static String convertBytesToString(String text) {
        return text == null ? Constants.EMPTY_STRING : new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * The file path behind a picked or captured media Uri, or null when the provider has none.
     */
    public static String getPath(Context ctx, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Asks the provider for the DATA column alone.
        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null. getColumnIndexOrThrow throws IllegalArgumentException if
            // the provider lacks a DATA column, and the finally block still closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getMimeType(String path) {
        // Uri.encode with "/" kept escapes spaces and similar characters that
        // getFileExtensionFromUrl would reject, while leaving the path separators. Example:
        // "/sdcard/My Clip.MP4" becomes "/sdcard/My%20Clip.MP4", whose extension "MP4" is
        // lowercased to "mp4" and maps to "video/mp4".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(path, "/"));
        // Returns null for an unknown extension or for a path without one.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static String getFileSize(long bytes) {
        // Example: 1023 gives "1023 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            // Example: 1536 gives "1.5 KB". Locale.US keeps the decimal point whatever the device
            // language.
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        // Example: 5,242,880 gives "5.0 MB", and larger sizes stay in MB.
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
