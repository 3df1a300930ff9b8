/*
 * Routes a deep link to the news detail screen, taking the news type and id from the last two path
 * segments of the incoming URI. If ConfigManager already holds a configuration it launches at
 * once; otherwise it downloads one and launches only if the version check passes, offering a retry
 * Snackbar when the download fails. onNewIntent repeats the same steps, and launchDetailPage
 * always finishes this activity. Static helpers for the version check and push registration can be
 * called from other activities.
 */
package com.telrirex.news.deeplinking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telrirex.news.R;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.Configuration;
import com.telrirex.news.common.dto.CustomApi;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.gcm.GcmRegistrationIntentService;
import com.telrirex.news.stories.ui.NewsDetailActivity;
import com.telrirex.news.stories.ui.NewsDetailStoreManager;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkingActivity extends AppCompatActivity
        implements Constants.BundleKeys, Constants.ArticleType {

    private static final String REQUEST_TAG = "config_data_tag";
    private int mNewsType;
    private long mNewsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_linking);

        extractIntentData(getIntent());

        if (ConfigManager.getInstance().getConfiguration() != null) {
            launchDetailPage();
        } else {
            downLoadConfig();
        }
    }

    private void extractIntentData(Intent intent) {
        String url = intent.getDataString();

        try{
            // Example: a link ending in /type=2/id=345 has type=2 and id=345 as its last two
            // segments, which gives type 2 and id 345; only the text after the first = is read,
            // and the key names are ignored.
            String[] splitdata = url.split("/");
            int length = splitdata.length;
            String[] finalNewsType = splitdata[length-2].split("=");
            String[] finalNewsId = splitdata[length - 1].split("=");
            mNewsType = Integer.valueOf(finalNewsType[1]);
            mNewsId = Long.valueOf(finalNewsId[1]);
        } catch (Exception e) {
            // A null URI, fewer than two segments, a segment without = or a non-numeric value all
            // land here and fall back to STORY with id 1.
            mNewsType = STORY;
            mNewsId = 1L;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        extractIntentData(intent);
        if (ConfigManager.getInstance().getConfiguration() != null) {
            launchDetailPage();
        } else {
            downLoadConfig();
        }
    }

    /**
     * download configuration file
     */
    private void downLoadConfig() {
        ConfigManager.getInstance().downloadConfiguration(this,
                getString(R.string.base_url) + "?version=" + Float.parseFloat("3.0"),
                new ConfigManager.ConfigDownloadListener() {

                    @Override
                    public void onDownloadSuccess(final Configuration configuration) {

                        if (!isFinishing()) {
                            // The version check reads the configuration held by ConfigManager, not
                            // this callback argument; if either condition fails nothing is
                            // launched and the activity stays open, for example behind the
                            // unsupported-version dialog.
                            if (configuration != null && checkForForceUpgradeVales(DeepLinkingActivity.this)) {
                                launchDetailPage();
                            }
                        }

                    }

                    @Override
                    public void onDownFailure() {

                        // show error message here
                        Snackbar.make(findViewById(R.id.root_layout), getString(R.string.no_internet_con), Snackbar.LENGTH_LONG)
                                .setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry sends the whole configuration request again with
                                        // the same tag and the same handling.
                                        downLoadConfig();
                                    }
                                }).show();
                    }
                }, REQUEST_TAG);

    }

    /**
     * Asks for an update when this version is older than the latest; returns false when it is no
     * longer supported, and the app goes no further.
     */
    public static boolean checkForForceUpgradeVales(final Activity activity) {
        // Assumes ConfigManager already holds a configuration; the values start at 1 so that parse
        // failures leave the comparisons equal.
        CustomApi.AppVersionInfo mAppVersionInfo = ConfigManager.getInstance().getConfiguration().customAPI.appVersionData_Android;
        float mVersionCode = 1;
        float mLatestVersionCode = 1;
        float mMinimumSupportedVersionCode = 1;
        try {
            mVersionCode = Utility.getAppVersion();
            mLatestVersionCode = Float.parseFloat(mAppVersionInfo.latestVersion);
            mMinimumSupportedVersionCode = Float.parseFloat(mAppVersionInfo.minimumSupportedVersion);

        } catch (Exception e) {
            // The minimum is parsed last, so after any failure all three values are 1; 1 < 1 is
            // false in both branches, so no dialog appears and true is returned.
            mVersionCode = 1;
            mLatestVersionCode = 1;
        }

        // Example with minimum 3.0 and latest 3.5: version 2.9 takes this blocking branch and
        // returns false, 3.2 gets the optional update prompt and returns true, and 3.5 or higher
        // shows nothing.
        if (mVersionCode < mMinimumSupportedVersionCode) {
            Utility.displayAlertDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.unsupported_version), activity.getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The only button opens the store listing for this package and then finishes
                    // the calling activity, so the user cannot go on in it.
                    launchPlayStore(activity, activity.getApplicationContext().getPackageName(), 1111);
                    dialog.dismiss();
                    activity.finish();
                }
            });
            return false;

        } else if (mVersionCode >= mMinimumSupportedVersionCode && mVersionCode < mLatestVersionCode) {
            Utility.displayAlertDialogWithTwoBtn(activity, activity.getString(R.string.app_name), activity.getString(R.string.update_to_latest_version), android.R.string.ok,
                    android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The method has already returned true, so the caller carries on while
                            // this dialog is showing.
                            launchPlayStore(activity, activity.getApplicationContext().getPackageName(), 2222);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);

        }
        return true;
    }

    private void launchDetailPage() {
        NewsItem newsItem = new NewsItem();
        newsItem.newsType = mNewsType;
        newsItem.newsID = mNewsId;

        List<NewsItem> newsList = new ArrayList<>();
        newsList.add(newsItem);

        // Replaces the shared detail list with this single item before the detail screen starts.
        NewsDetailStoreManager.getInstance().mNewsDetailItems = newsList;

        // Only story, photo and video types open a detail screen; any other type goes straight to
        // finish, so the link simply closes.
        switch (mNewsType) {
            case STORY:
            case PHOTO:
            case VIDEO: {
                Intent newsdetailIntent = new Intent(DeepLinkingActivity.this, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("newsId", mNewsId);
                bundle.putString("title", getString(R.string.app_name));
                bundle.putInt("contentType", mNewsType);
                newsdetailIntent.putExtras(bundle);
                startActivity(newsdetailIntent);
            }
            break;

            default:
                break;
        }
        // Finishing in every case keeps this routing activity off the back stack.
        finish();
    }



    private static void launchPlayStore(Activity activity, String appPackageName, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: URI opens this package's listing in whichever app handles that scheme.
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void registerToGCM(Activity activity) {
        //Check device for Play Services APK
        if (Utility.checkPlayServices(activity)) {
            // Registration goes ahead only when Play Services are available and push is enabled in
            // preferences.
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(activity);
            if (preferenceHelper.isGcmEnabled()) {
                String registrationId = Utility.getGcmRegistrationId(activity);
                // An empty stored id starts the service that fetches a new token and registers it;
                // a stored id is sent to the server again, with no listener to report the outcome.
                if (registrationId.isEmpty()) {
                    Intent intent = new Intent(activity, GcmRegistrationIntentService.class);
                    activity.startService(intent);
                } else {
                    // already registered
                    GcmRegistrationIntentService.sendRegistrationToServer(activity, registrationId, null);
                }
            }
        }
    }
}
