/*
 * Launch screen that loads the server config, checks the app version, resolves any incoming link
 * and then routes to home or language selection. On a fresh start, onCreate logs the entry and
 * either requests config or, when offline, goes straight to checkVersionAndProceed. Responses and
 * errors arrive in onRequestResult or onRequestError and lead on to checkVersionAndProceed. That
 * method may stop on a force-update dialog, offer an optional update, or wait three seconds,
 * before resolveDynamicLink hands a link to gotoNextScreen, which opens the next activity and
 * finishes. The splash image or video plays alongside this chain.
 */
package com.weltavia.hindinews.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import c.a.b.u;
import c.c.b.d.k.d_2;
import c.c.b.d.k.e_2;
import c.c.b.d.k.f_2;
import c.c.b.d.k.i_2;

import com.google.firebase.m.a_2;
import com.google.firebase.m.g_2;
import com.google.firebase.remoteconfig.k;
import com.google.firebase.remoteconfig.q;
import com.weltavia.hindinews.R;
import com.weltavia.hindinews.model.config.Android;
import com.weltavia.hindinews.model.config.Channels;
import com.weltavia.hindinews.utillity.AppLog;
import com.weltavia.hindinews.utillity.AppUtils;
import com.weltavia.hindinews.utillity.LinkUtils;
import com.weltavia.hindinews.preferences.PrefUtils;

import org.json.JSONObject;

public class Splash extends BaseActivity {
    private a_2 createTracker() {
        return com.google.firebase.m.j.a_2.a("DailyBrief",
                "https://dailybrief.example/");
    }

    private VideoView splashVideoView;
    private k remoteConfig;
    /**
     * Set only inside resolveDynamicLink's success listener and read there straight after.
     */
    private String pendingLink;

    /**
     * A custom URL takes priority and is requested under code 50, which onRequestResult treats as
     * a modification-time check before it may fetch the main config under code 1.
     */
    private void loadServerUrl() {
        AppLog.log("Splash -->> && ", "onResponse: requestCode::" + 1 + " -->> url -->> " + LinkUtils.getDefaultUrl());
        if (LinkUtils.getCustomUrl() != null) {
            executeRequestWithFlag(LinkUtils.getCustomUrl(), 50, true);
        } else {
            executeRequestWithFlag(LinkUtils.getDefaultUrl(), 1, true);
        }
    }

    /**
     * Cuts at the last '#': "a#b#Hindi" becomes "a#b". A link without '#' comes back unchanged.
     */
    private String stripAnchor(final String link) {
        return link.contains("#") ? link.substring(0, link.lastIndexOf("#")) : link;
    }

    /**
     * Returns the text after the last '#', so "page#Hindi" gives "Hindi"; without '#', the
     * fallback is "English".
     */
    private String extractLanguage(final String link) {
        return link.contains("#") ? link.substring(link.lastIndexOf("#") + 1) : "English";
    }

    /**
     * link is a resolved link or null. fetchConfig false means the intent's own data must not be
     * used as the content target. Every branch ends in the finish() at the bottom.
     */
    private void gotoNextScreen(final String link, boolean fetchConfig) {
        AppLog.log("Splash -->> && ", "gotoNextScreen: ");
        // The stored language is read first; a null value sends even a logged-in user down the
        // first-run path below.
        String languageName = PrefUtils.getString("CURRENT_LANGUAGE", this);
        if (PrefUtils.getBoolean("isLogin", this) && languageName != null) {
            //already logged in, go directly to home

            String contentId = null;

            // In the WELTAVIA flavor, links that AppUtils.isDeepLink accepts leave contentId null,
            // so the default home page opens.
            if (WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.WELTAVIA) && !TextUtils.isEmpty(link) && AppUtils.isDeepLink(link)) {
                // open the default home page for such links
            } else if (!TextUtils.isEmpty(link)) {
                //for deeplinks
                contentId = stripAnchor(link);
            } else if (getIntent() != null && getIntent().getData() != null && fetchConfig) {
                //for notifications
                contentId = getIntent().getData().toString();
            }
            openHomeActivity(this, contentId, false);

        } else {
            if (!TextUtils.isEmpty(link)) {
                if (WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.WELTAVIA)) {
                    // On this flavor's first run, the resolved URL and the raw link are passed on,
                    // and no language is stored.
                    openHomeScreen(AppUtils.resolveUrl(link), link, true);
                } else {
                    String postRedirectNavigationUrl = "";
                    // For other flavors, a '#' suffix names the language. For example,
                    // "path#Hindi" stores Hindi as CURRENT_LANGUAGE and navigates to "path".
                    // Without '#', home opens with an empty URL and the stored language is
                    // untouched.
                    if (link.contains("#")) {
                        languageName = extractLanguage(link);
                        PrefUtils.putString("CURRENT_LANGUAGE", languageName, this);
                        if (WeltaViaApplication.getInstance() != null)
                            WeltaViaApplication.getInstance().setLanguage(languageName);
                        postRedirectNavigationUrl = stripAnchor(link);
                    }
                    openHomeActivity(this, postRedirectNavigationUrl, true);
                }
            } else {
                // With no link on first run, allnotification is switched on before leaving; one
                // flavor then opens a Bengali home, while the others show the language picker.
                PrefUtils.putBoolean("allnotification", true, this);
                if (WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.ZEE24GHANTA)) {
                    openHomeScreen("Bengali", link, false);
                } else {
                    openSelectLanguage(this);
                }
            }
        }

        // Runs after every branch, so the splash is removed whichever screen is opened.
        finish();
    }

    /**
     * Runs on every onCreate, including restored ones, and starts its fetch at once; nothing in
     * the routing chain waits for it.
     */
    private void initRemoteConfig() {
        remoteConfig = k.h();
        final q.b_2 configSettings = new q.b_2();
        configSettings.e(3600);
        remoteConfig.u(configSettings.c());
        fetchRemoteConfig();
    }

    /**
     * A push launch with intent data is tagged with the previous language plus "-Notification" and
     * sets fromNotification. Any other launch with data counts as "Deeplink", and everything else
     * as "AppIcon". A push flag without data therefore falls into "AppIcon".
     */
    private void logEntryEvent() {

        if (getIntent() != null) {
            String prevLanguage = PrefUtils.getString("CURRENT_LANGUAGE", this);
            boolean comeForPush = getIntent().getBooleanExtra("isComeForPush", false);
            String deepLink = null;
            if (getIntent().getData() != null) {
                deepLink = getIntent().getData().toString();
            }
            if (comeForPush && deepLink != null) {
                trackEvent("App_Entry", prevLanguage + "-Notification", deepLink, 0L);
                WeltaViaApplication.fromNotification = true;
            } else
                if (deepLink != null) {
                trackEvent("App_Entry", "Deeplink", deepLink, 0L);
            } else {
                trackEvent("App_Entry", "AppIcon", "Load_SplashScreen", 0L);
            }
        } else {
            //open for normal launch
            trackEvent("App_Entry", "AppIcon", "Load_SplashScreen", 0L);
        }

    }

    /**
     * Routing continues inside the two listeners registered on the returned object: the one passed
     * to g receives a result and the one passed to e an exception, and each calls gotoNextScreen
     * once.
     */
    private void resolveDynamicLink() {
        i_2<com.google.firebase.n.b_2> dynamicLinkTask =
                com.google.firebase.n.a_2.b()
                        .a(getIntent());
        dynamicLinkTask.g(new f_2<com.google.firebase.n.b_2>() {
            @Override
            public void a(com.google.firebase.n.b_2 pendingDynamicLinkData) {
                // Get deep link from result (may be null if no link is found)
                Uri deepLink = null;
                // A non-null link is kept and marks the user as logged in, so gotoNextScreen takes
                // the home branch whenever a language is also stored.
                if (pendingDynamicLinkData != null && pendingDynamicLinkData.a() != null) {
                    deepLink = pendingDynamicLinkData.a();
                    pendingLink = deepLink.toString();
                    PrefUtils.putBoolean("isLogin", true, Splash.this);
                }

                // links to a site's home page open the default screen
                if (pendingLink != null && !WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.WELTAVIA)
                        && (pendingLink.equals("https://dailybrief.example/") || pendingLink.equals("https://dailybrief.example") || pendingLink.equals("https://www.marketbrief.example/") || pendingLink.equals("https://www.marketbrief.example"))) {
                    // For non-WELTAVIA flavors, the listed bare home URLs, with or without a
                    // trailing slash, go to the default screen.
                    gotoNextScreen(null, false);
                } else {
                    // Any other link, or null, continues with fetchConfig true, so notification
                    // data can still be used when there is no link.
                    gotoNextScreen(pendingLink, true);
                }

            }
        });
        dynamicLinkTask.e(new e_2() {
            @Override
            public void b(Exception e) {
                // On failure, routing continues with no link, but intent data is still allowed.
                gotoNextScreen(null, true);
            }
        });
    }

    /**
     * Server messages from channelConfig replace the resource strings only when they are
     * non-empty. Without an Android config, both codes stay 0, so neither comparison passes and
     * the delayed route runs. For example, minimum 650 gives the exit-only dialog; minimum 600
     * with latest 700 offers an update; minimum 600 with latest 600 waits 3000 ms and then
     * resolves the link.
     */
    private void checkVersionAndProceed() {

        String unsupportedMsg = getString(R.string.unsupported_version);
        String updateTitle = getString(R.string.update_to_latest_version);

        Channels channels = null;
        if(WeltaViaApplication.getInstance()!=null)
           channels = WeltaViaApplication.getInstance().channelConfig;

        if (channels != null && !TextUtils.isEmpty(channels.getForceUpdateMessage()))
            unsupportedMsg = channels.getForceUpdateMessage();
        if (channels != null && !TextUtils.isEmpty(channels.getOptionalUpdateMessage()))
            updateTitle = channels.getOptionalUpdateMessage();

        int latestVersionCode = 0;
        int supportedVersionCode = 0;

        Android android = LinkUtils.getAndroidConfig();
        if (android != null) {
            latestVersionCode = android.getVersionCode();
            supportedVersionCode = android.getMinimumSupportedVersionCode();
        }

        // below the minimum supported version the app must exit; below the latest version an update is offered
        if (644 < supportedVersionCode) {

            // The dialog's only button exits the app, so routing does not continue from here.
            AppUtils.showDialog(Splash.this, getString(R.string.app_name), unsupportedMsg,
                    getResources().getString(R.string.ok_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.exitApp(Splash.this);
                            if (!Splash.this.isFinishing()) {
                                dialog.dismiss();
                                Splash.this.finish();
                            }
                        }
                    });
        } else if (644 < latestVersionCode) {
            if (!Splash.this.isFinishing()) {
                AppUtils.showUpdateDialog(Splash.this, getString(R.string.app_name), updateTitle,
                        R.string.ok_text,
                        R.string.cancel_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting the update also calls exitApp, the same as the force
                                // dialog.
                                AppUtils.exitApp(Splash.this);
                                if (!Splash.this.isFinishing()) {
                                    dialog.dismiss();
                                    Splash.this.finish();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling resumes routing immediately, without the 3000 ms wait
                                // used on the normal path.
                                resolveDynamicLink();

                                if (!Splash.this.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, false);
            }
        } else {
            // With no update needed, the handler delays routing by 3000 ms so the splash stays
            // visible first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resolveDynamicLink();
                }
            }, 3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is already running and a launcher intent only resurfaces the task,
        // finishing here keeps the existing screens instead of restarting the flow.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        setContentView(R.layout.splash);
        applyInterstitialConfig();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initRemoteConfig();
        // Routing starts only on a fresh creation; a recreated splash shows media but makes no
        // requests and does not navigate.
        if (savedInstanceState == null) {

            logEntryEvent();

            trackScreenView(AppUtils.getScreenName("Splash","",""));

            if (AppUtils.isNetworkAvailable(Splash.this)) {
                loadServerUrl();
            } else {
                // Offline, no config request is made, and the version check uses whatever
                // LinkUtils and the application already hold.
                checkVersionAndProceed();
            }
        }

        // Media setup is wrapped so that any failure only prints a stack trace and the routing
        // chain is unaffected.
        try {
            // some flavors show a static image, the rest play a video
            ImageView splashImageView = findViewById(R.id.splashGifImageView);
            splashVideoView = findViewById(R.id.splashGifVideoView);
            // Three flavors show the static image; all others play the raw splash video.
            if (WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.ZEEBUSINESS)
                    || WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.ZEEHINDUSTAN)
                    || WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.ZEE24GHANTA)) {
                splashVideoView.setVisibility(View.GONE);
                splashImageView.setVisibility(View.VISIBLE);
            } else {
                splashImageView.setVisibility(View.GONE);
                splashVideoView.setVisibility(View.VISIBLE);
                // play the splash video from the raw resources
                Uri videoLocation = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
                splashVideoView.setVideoURI(videoLocation);
                splashVideoView.requestFocus();
                // setZOrderOnTop places the video surface above the window's other content.
                splashVideoView.setZOrderOnTop(true);
                splashVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    // hide the placeholder once the first frame is rendered
                                    FrameLayout videoPlaceHolder = findViewById(R.id.videoPlaceHolder);
                                    videoPlaceHolder.setVisibility(View.GONE);
                                    return true;
                                }
                                return false;
                            }
                        });

                        // start playing video now
                        splashVideoView.start();
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Splash -->> && ", "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Splash -->> && ", "Onresume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Splash -->> && ", "onstart");
        g_2.b().c(createTracker());
    }

    @Override
    public void onStop() {
        g_2.b().a(createTracker());
        super.onStop();
    }

    /**
     * A failed fetch is dropped without notice; no navigation depends on its outcome.
     */
    private void fetchRemoteConfig() {
        long cacheExpiration = 0;
        remoteConfig.c(cacheExpiration)
                .b(this, new d_2<Void>() {
                    @Override
                    public void c(i_2<Void> task) {

                        if (task.r()) {
                            remoteConfig.a();
                        }
                    }
                });
    }

    @Override
    public boolean onRequestResult(int requestCode, String url, JSONObject jsonObject) {

        // A code 1 reply with a body is saved on the application and marks the config as loaded
        // before the version check.
        if (requestCode == 1 && jsonObject != null) {
            AppLog.log("Splash -->> && ", "onResponse: CONFIG_REQUEST::" + requestCode + " -->> url -->> " + url);
            if (WeltaViaApplication.getInstance() != null) {
                WeltaViaApplication.getInstance().saveConfig(jsonObject.toString());
                WeltaViaApplication.getInstance().setConfigStatus(true, jsonObject.toString());
            }
            checkVersionAndProceed();


        } else if (requestCode == 50) {

            if (jsonObject != null) {
                // For code 50, the server's lastModifiedTime.modifiedON is compared with the
                // stored LASTUPDATE. If it is not later, the saved config is kept and the version
                // check runs without a fetch. If it is later, the stored time is missing, or the
                // server value is empty, the value is stored and the main config is fetched under
                // code 1. A missing object or a null body also fetches under code 1.
                JSONObject lastModifiedTimeObject = jsonObject.optJSONObject("lastModifiedTime");
                if (lastModifiedTimeObject != null) {
                    String lastmodifiedtime = lastModifiedTimeObject.optString("modifiedON");

                    if(!lastmodifiedtime.equals("") && PrefUtils.getString("LASTUPDATE", Splash.this)!=null) {
                        // A server time that is not later than the stored time keeps the stored config.
                        if (AppUtils.parseDate(lastmodifiedtime).compareTo(AppUtils.parseDate(PrefUtils.getString("LASTUPDATE", Splash.this))) <= 0) {
                            //the response time is not later than the saved time
                            Log.e("lastupdate", "both the dates are same");
                            checkVersionAndProceed();
                        } else if (AppUtils.parseDate(lastmodifiedtime).compareTo(AppUtils.parseDate(PrefUtils.getString("LASTUPDATE", Splash.this))) > 0) {
                            //resonse time is later time
                            Log.e("lastupdate", "response time is more than saved time");
                            PrefUtils.putString("LASTUPDATE", lastmodifiedtime, Splash.this);
                            executeRequestWithFlag(LinkUtils.getDefaultUrl(), 1, true);
                        }
                    }
                    else
                    {
                        Log.e("lastupdate", "time not saved");
                        PrefUtils.putString("LASTUPDATE", lastmodifiedtime, Splash.this);
                        executeRequestWithFlag(LinkUtils.getDefaultUrl(), 1, true);
                    }
                }
                else {
                    executeRequestWithFlag(LinkUtils.getDefaultUrl(), 1, true);
                }
            } else {
                executeRequestWithFlag(LinkUtils.getDefaultUrl(), 1, true);
            }
        }
        // Returns true for every request code.
        return true;

    }

    @Override
    public void onRequestError(int requestCode, String url, u error) {

        // On any request error, config is marked done with a null body and routing continues
        // through the version check, so the app still reaches its next screen when the server
        // fails.
        super.onRequestError(requestCode, url, error);
        AppLog.log("Splash -->> && ", "onErrorResponse: error.getMessage() :: " + error.getMessage());
        if (WeltaViaApplication.getInstance() != null) {
            WeltaViaApplication.getInstance().setConfigStatus(true, null);
        }
        checkVersionAndProceed();
    }
}
