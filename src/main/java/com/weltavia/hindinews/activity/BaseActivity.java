/*
 * Base screen that the app's activities build on: it applies night mode, a language-based theme
 * and a status-bar colour, builds navigation intents that carry referrer extras for analytics, and
 * routes GET requests through a request cache. A network call starts in executeRequest, goes to
 * useCachedOrFetch, and falls to sendGetRequest only when nothing is cached; results come back
 * through the NetworkCallback methods, which hide the busy dialog. Screens share state through the
 * WeltaViaApplication singleton: video and photo lists, the interstitial counter, and the running
 * live TV and video detail instances. applyInterstitialConfig must run before
 * maybeShowInterstitial can decide anything.
 */
package com.weltavia.hindinews.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import c.a.b.n;
import c.a.b.u;
import c.a.b.w.m;
import c.a.b.w.p;
import c.c.d.f_2;

import com.google.android.gms.analytics.k;
import com.weltavia.hindinews.LoginActivity;
import com.weltavia.hindinews.R;
import com.weltavia.hindinews.i.ErrorListener;
import com.weltavia.hindinews.i.JsonSuccessListener;
import com.weltavia.hindinews.i.NetworkCallback;
import com.weltavia.hindinews.i.NewsAsyncTask;
import com.weltavia.hindinews.i.SuccessListener;
import com.weltavia.hindinews.d.DataSync;
import com.weltavia.hindinews.k.ConfigManager;
import com.weltavia.hindinews.k.PrefUtils;
import com.weltavia.hindinews.n.NotificationManagerHelper;
import com.weltavia.hindinews.model.CommonNewsModel;
import com.weltavia.hindinews.model.MarqueeResponseModel;
import com.weltavia.hindinews.model.MenuAndSettingModel;
import com.weltavia.hindinews.model.home.BreakingNewsModel;
import com.weltavia.hindinews.model.home.VideoCard;
import com.weltavia.hindinews.photodetail.ActivityMultiplePhotoDetail;
import com.weltavia.hindinews.piStats.AnalyticsIntentHelper;
import com.weltavia.hindinews.utillity.AdConfig;
import com.weltavia.hindinews.utillity.AppLog;
import com.weltavia.hindinews.utillity.AppUtils;
import com.weltavia.hindinews.utillity.ErrorLogger;
import com.weltavia.hindinews.utillity.ImageCache;
import com.weltavia.hindinews.utillity.LanguageHelper;
import com.weltavia.hindinews.utillity.LinkUtils;
import com.weltavia.hindinews.view.WeltaViaTextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkCallback because the listeners built here are handed this, so request results
 * and errors come back to onRequestResult, onRequestError and onRequestStringError, which
 * subclasses can override.
 */
public class BaseActivity extends AppCompatActivity implements NetworkCallback {

  /**
   * Fetched from the application in onCreate and again lazily in trackScreenView; while it is
   * null, trackDimension, trackEvent and trackEventWithLog send nothing to it.
   */
  private k tracker;
  /**
   * Set by executeRequestWithFlag; when true, sendGetRequest skips the busy dialog. sendGetRequest
   * resets it to false after queueing, so it suppresses the dialog for one network request only.
   */
  boolean busyFlag;
  /**
   * Created with the no-argument constructor, so it is bound to the looper of the thread that
   * builds the activity (the main thread); runOnUi posts dialog and toast work through it.
   */
  public Handler handler = new Handler();
  /**
   * Ad caches keyed by string and by id; clearCaches empties them all at once, or one by one when
   * a map holds more than 15 entries.
   */
  public Map<String, com.google.android.gms.ads.v.b_2> adCache = new HashMap<>();
  public HashMap<Long, com.google.android.gms.ads.v.b_2> adCacheById = new HashMap<>();
  public HashMap<Long, c.g.a.c.a.c_2> targetCache = new HashMap<>();
  public f_2 gson = new f_2();
  /**
   * Null until the first busy dialog; onCreateDialog(1000) replaces it, showBusyDialog shows it
   * and closeDialog dismisses it.
   */
  ProgressDialog progressDialog = null;

  @Override public void invalidateOptionsMenu() {
    super.invalidateOptionsMenu();
  }

  /**
   * Reads the interstitial config JSON. "value" enables ads only when it equals "true" exactly, so
   * "TRUE" or "yes" stores false. An empty "screenCount" stores -1, which maybeShowInterstitial
   * treats as switched off. A malformed JSON string is logged and leaves the stored preferences
   * unchanged.
   */
  public void applyInterstitialConfig() {
    String interstitialObj = AdConfig.getInterstitialConfig();
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(interstitialObj);
      if (jsonObject.has("value")) {
        String interstitialValue = jsonObject.getString("value");
        if (!interstitialValue.isEmpty() && interstitialValue.equals("true")) {
          PrefUtils.putBoolean("prefinterstialads_value", true, this);
        } else {
          PrefUtils.putBoolean("prefinterstialads_value", false, this);

        }
      }

      if (jsonObject.has("screenCount")) {
        String screenCount = jsonObject.getString("screenCount");
        if (!screenCount.isEmpty()) {
          PrefUtils.putInt("prefinterstialads_screencount",
              Integer.parseInt(screenCount), this);
        } else {
          PrefUtils.putInt("prefinterstialads_screencount", -1, this);
        }
      }
      // Restarts the screen counter at 1, so the count toward the next interstitial begins again
      // under the new config.
      if (WeltaViaApplication.getInstance() != null) {
        WeltaViaApplication.getInstance().interstitialScreenCount = 1;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Posted through runOnUiThread because the input method manager must be used on the UI thread.
   * If no view has focus, getCurrentFocus returns null and the call throws; the catch then falls
   * back to forcing the soft input mode to always hidden.
   */
  public void hideKeyboard() {

    this.runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          InputMethodManager inputManager = (InputMethodManager) getSystemService(
              BaseActivity.this.getBaseContext().INPUT_METHOD_SERVICE);
          if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
          }
        } catch (Exception e) {
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
      }
    });
  }

  /**
   * setTheme affects only views inflated after it, so a subclass must call super.onCreate before
   * setContentView to get the language theme and status-bar colour set here.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setDefaultNightMode applies to the whole process, so this call sets night mode for every
    // activity, not only this one.
    applyNightMode();

    try {
      if (WeltaViaApplication.getInstance() != null) {
        tracker = WeltaViaApplication.getInstance().getTracker();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    hideKeyboard();
    Executors.newCachedThreadPool();

    new c.c.d.z.a_2<ArrayList<CommonNewsModel>>() {
    }.e();

    applyLanguageTheme();
    applyStatusBarColor();
  }

  /**
   * Picks the theme from the CURRENT_LANGUAGE preference, ignoring case. Telugu, Tamil, Malayalam
   * and Kannada share one theme; any other value, including Hindi or a missing preference, falls
   * to commonTheme.
   */
  private void applyLanguageTheme() {
    if ("English".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", this))) {
      setTheme(R.style.commonTheme);
    } else if ("Telugu".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Tamil"
        .equalsIgnoreCase(
            PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Malayalam"
        .equalsIgnoreCase(
            PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Kannada"
        .equalsIgnoreCase(
            PrefUtils.getString("CURRENT_LANGUAGE", this))) {
      setTheme(R.style.tamilTelguTheme);
    } else if ("Marathi".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", this))) {
      setTheme(R.style.marathiTheme);
    } else if ("Bengali".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", this))) {
      setTheme(R.style.bengaliTheme);
    } else if ("Gujarati".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", this))) {
      setTheme(R.style.gujratiTheme);
    } else {
      setTheme(R.style.commonTheme);

    }
  }

  /**
   * setStatusBarColor exists only from API 21, hence the version guard.
   * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the colour. Languages
   * are grouped the same way as in applyLanguageTheme.
   */
  private void applyStatusBarColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(
          WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      if ("English".equalsIgnoreCase(
          PrefUtils.getString("CURRENT_LANGUAGE", this))) {
        window.setStatusBarColor(getResources().getColor(R.color.common_status_bar_color));
      } else if ("Telugu".equalsIgnoreCase(
          PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Tamil"
          .equalsIgnoreCase(
              PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Malayalam"
          .equalsIgnoreCase(
              PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Kannada"
          .equalsIgnoreCase(
              PrefUtils.getString("CURRENT_LANGUAGE", this))) {
        window.setStatusBarColor(getResources().getColor(R.color.telgu_tamil_status_bar_color));
      } else if ("Marathi".equalsIgnoreCase(
          PrefUtils.getString("CURRENT_LANGUAGE", this))) {
        window.setStatusBarColor(getResources().getColor(R.color.marathi_status_bar_color));
      } else if ("Bengali".equalsIgnoreCase(
          PrefUtils.getString("CURRENT_LANGUAGE", this))) {
        window.setStatusBarColor(getResources().getColor(R.color.bengali_status_bar_color));
      } else if ("Gujarati".equalsIgnoreCase(
          PrefUtils.getString("CURRENT_LANGUAGE", this))) {
        window.setStatusBarColor(getResources().getColor(R.color.gujrati_status_bar_color));
      } else {
        window.setStatusBarColor(getResources().getColor(R.color.common_status_bar_color));
      }
    }
  }

  public void applyNightMode() {

    if (PrefUtils.getBoolean("nightmode", this)) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
  }

  /**
   * Dialog id 1000 is the busy dialog. showBusyDialog calls this directly when no busy dialog is
   * showing, so progressDialog is replaced only once the previous one is closed.
   */
  @Override protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 1000:
        progressDialog = new ProgressDialog(this, R.style.MyTheme);

        // Cancelable, but the key listener below catches back first, so back leaves the screen
        // instead of only closing the dialog.
        progressDialog.setCancelable(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The listener gets both the down and the up event for the back key. isFinishing keeps
            // the second event from dismissing and finishing again, and returning true consumes
            // the key so the dialog's own cancel does not also run.
            switch (keyCode) {
              case KeyEvent.KEYCODE_BACK:
                if (WeltaViaApplication.getInstance() != null) {
                  // Cancels every pending request in the application queue, not only the ones this
                  // screen started.
                  WeltaViaApplication.getInstance().cancelPendingRequests();
                }
                if (!isFinishing()) {
                  progressDialog.dismiss();
                  finish();
                }
                return true;

              default:
                // Other keys return false so the dialog handles them normally.
                return false;
            }
          }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;

      default:
        return super.onCreateDialog(id);
    }
  }

  /**
   * Hides the busy dialog and returns false; it returns true only when hiding threw.
   */
  @Override public boolean onRequestStringError(int requestCode, String url, String error) {
    try {
      hideBusyDialog();
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }
    return false;
  }

  /**
   * Returns the list rotated to start at position, with ad items dropped. For five items and
   * position 2 the order is indices 2, 3, 4, 0, 1. position must lie in 0..size.
   */
  public static ArrayList<CommonNewsModel> rotateVideoCards(ArrayList<VideoCard> arrayList,
      int position) {
    ArrayList<CommonNewsModel> result = new ArrayList<>();
    int arrayLength = arrayList.size();
    for (int i = position; i < arrayLength; i++) {
      VideoCard currentModel = arrayList.get(i);
      if (!currentModel.isAdView) {
        result.add(currentModel);
      }
    }
    for (int i = 0; i < position; i++) {
      VideoCard currentModel = arrayList.get(i);
      if (!currentModel.isAdView) {
        result.add(currentModel);
      }
    }
    return result;
  }

  /**
   * Same rotation and ad filtering as rotateVideoCards, for breaking news. With four items and
   * position 1 the result holds indices 1, 2, 3, 0. A position above the size makes the second
   * loop read past the end and throw.
   */
  public static ArrayList<CommonNewsModel> rotateBreakingNews(ArrayList<BreakingNewsModel> arrayList,
      int position) {
    ArrayList<CommonNewsModel> result = new ArrayList<>();
    int arrayLength = arrayList.size();
    for (int i = position; i < arrayLength; i++) {
      BreakingNewsModel currentModel = arrayList.get(i);
      if (!currentModel.isAdView) {
        result.add(currentModel);
      }
    }
    for (int i = 0; i < position; i++) {
      BreakingNewsModel currentModel = arrayList.get(i);
      if (!currentModel.isAdView) {
        result.add(currentModel);
      }
    }
    return result;
  }

  /**
   * Rotation for plain news items: with items A, B, C and position 0 the result is A, B, C with
   * ads removed. The same bound applies: position must not exceed the list size.
   */
  public static ArrayList<CommonNewsModel> rotateCommonNews(ArrayList<CommonNewsModel> arrayList,
      int position) {
    ArrayList<CommonNewsModel> result = new ArrayList<>();

    int arrayLength = arrayList.size();

    for (int i = position; i < arrayLength; i++) {
      CommonNewsModel currentModel = arrayList.get(i);
      if (!currentModel.isAdView) {
        result.add(currentModel);
      }
    }
    for (int i = 0; i < position; i++) {
      CommonNewsModel currentModel = arrayList.get(i);
      if (!currentModel.isAdView) {
        result.add(currentModel);
      }
    }
    return result;
  }

  /**
   * Dispatches on the news type, ignoring case: "video" or "videos" opens one of two video screens
   * picked by an AdConfig flag, "photogallery" opens the photo screen, and "news" opens an
   * article. The article URL is the S3 story URL or the plain URL, again by flag. A null or other
   * type does nothing. Video and photo screens get commonNewsModels; articles get
   * commonNewsModelsForArticle.
   */
  public void openNewsByType(Context context, CommonNewsModel commonNewsModel, String brief,
      ArrayList<CommonNewsModel> commonNewsModels, int position, String referOrigin,
      String referMedium, int articleIndex, ArrayList<CommonNewsModel> commonNewsModelsForArticle) {
    if (commonNewsModel.getNews_type() != null) {
      if ("video".equalsIgnoreCase(commonNewsModel.getNews_type()) || "videos".equalsIgnoreCase(
          commonNewsModel.getNews_type())) {
        if (AdConfig.useNewVideoPlayer()) {
          openVideoDetailNew(context, brief, commonNewsModels, position,
              commonNewsModel.getCampaignId(), referOrigin, referMedium, articleIndex);
        } else {
          openVideoDetail(context, brief, commonNewsModels, position,
              commonNewsModel.getCampaignId(), referOrigin, referMedium, articleIndex);
        }
      } else if ("photogallery".equalsIgnoreCase(commonNewsModel.getNews_type())) {
        openPhotoDetail(context, brief, commonNewsModels, position,
            commonNewsModel.getCampaignId(), referOrigin, referMedium, articleIndex);
      } else if ("news".equalsIgnoreCase(commonNewsModel.getNews_type())) {
        if (AdConfig.useS3StoryUrl()) {
          openArticleDetail(context, commonNewsModel.getId(), commonNewsModel.getStory_s3_url(),
              brief, commonNewsModel.getSection(), commonNewsModel.getCampaignId(),
              referOrigin, referMedium, articleIndex, commonNewsModelsForArticle);
        } else {
          openArticleDetail(context, commonNewsModel.getId(), commonNewsModel.getUrl(), brief,
              commonNewsModel.getSection(), commonNewsModel.getCampaignId(), referOrigin,
              referMedium, articleIndex, commonNewsModelsForArticle);
        }
      }
    }
  }

  /**
   * articleIndex is the story's position in commonNewsModels.
   */
  private void openArticleDetail(Context context, String storyId, String mUrl,
      final String contentBrief, String sectionName, String campaignId, String referOrigin,
      String referMedium, int articleIndex, ArrayList<CommonNewsModel> commonNewsModels) {
    String s3NewsDetailUrl = mUrl;
    AppLog.debug("BaseActivity -->>",
        "openNewsDetailActivity: s3NewsDetailUrl -->> " + s3NewsDetailUrl);

    Intent newsDetailIntent = new Intent(context, ArticleSlideActivity.class);
    // An empty URL, or the literal text "null", falls back to a detail URL built from the story
    // id.
    if (TextUtils.isEmpty(s3NewsDetailUrl) || "null".equalsIgnoreCase(s3NewsDetailUrl)) {
      newsDetailIntent.putExtra("keyNewsDetailUrl",
          LinkUtils.getStoryDetailUrl(storyId));
    } else {
      newsDetailIntent.putExtra("keyNewsDetailUrl", s3NewsDetailUrl);
    }
    newsDetailIntent.putExtra("brief", contentBrief);

    newsDetailIntent.putExtra("keyTitle", sectionName);

    newsDetailIntent.putExtra("keyArticleNextList", commonNewsModels);
    newsDetailIntent.putExtra("keyArticleItemIndex", articleIndex);
    // Referrer index is one-based: articleIndex 0 is sent as 1.
    newsDetailIntent.putExtra("refferIndexing", articleIndex + 1);
    newsDetailIntent.putExtra("refferOrigin", referOrigin);
    newsDetailIntent.putExtra("refferMedium", referMedium);
    newsDetailIntent.putExtra("campaignId", campaignId);

    // CLEAR_TOP lets an ArticleSlideActivity already in the task come back to the front, with the
    // activities above it removed, instead of stacking a second copy.
    newsDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    newsDetailIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
    startActivity(newsDetailIntent);
  }

  /**
   * The list goes to the detail screen through the application's videoNewsList field rather than
   * the intent, so that field must be set before the start; position indexes into it and is also
   * sent one-based as refferIndexing.
   */
  private void openVideoDetail(Context context, String contentBrief,
      ArrayList<CommonNewsModel> newsModels, int position, String campaignId, String referOrigin,
      String referMedium, int articleIndex) {

    if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().videoNewsList = newsModels;
    }

    Intent videoIntent = new Intent(context, ActivityVideoDetail2.class);
    videoIntent.putExtra("position", position);
    videoIntent.putExtra("refferIndexing", position + 1);
    videoIntent.putExtra("refferOrigin", referOrigin);
    videoIntent.putExtra("refferMedium", referMedium);
    videoIntent.putExtra("brief", contentBrief);
    videoIntent.putExtra("campaignId", campaignId);

    context.startActivity(videoIntent);
  }

  private void openVideoDetailNew(Context context, String contentBrief,
      ArrayList<CommonNewsModel> newsModels, int position, String campaignId, String referOrigin,
      String referMedium, int articleIndex) {

    // Sets the shared list exactly as openVideoDetail does, so either player reads the same
    // videoNewsList.
    if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().videoNewsList = newsModels;
    }

    // a running live TV screen is closed before the video detail opens
    if (isActivityRunning(ActivityLiveTvVideoNew.class)) {
      // The instance stored on the application is the one finished and cleared; openLiveTv does
      // the mirror image for the video detail screen, so one player closes the other.
      if (WeltaViaApplication.getInstance().liveTvActivity != null) {
        WeltaViaApplication.getInstance().liveTvActivity.finish();
        WeltaViaApplication.getInstance().liveTvActivity = null;
      }
    }

    Intent videoIntent = new Intent(context, ActivityVideoDetailNew.class);
    videoIntent.putExtra("position", position);
    videoIntent.putExtra("refferIndexing", position + 1);
    videoIntent.putExtra("refferOrigin", referOrigin);
    videoIntent.putExtra("refferMedium", referMedium);
    videoIntent.putExtra("brief", contentBrief);
    videoIntent.putExtra("campaignId", campaignId);

    context.startActivity(videoIntent);
  }

  /**
   * Shares the list through the application's photoNewsList field; the photo screen reads its
   * items there, starting at position.
   */
  private void openPhotoDetail(Context context, String contentBrief,
      ArrayList<CommonNewsModel> newsModels, int position, String campaignId, String referOrigin,
      String referMedium,
      int entryIndex) {
    WeltaViaApplication.getInstance().photoNewsList = newsModels;
    Intent newsDetailIntent = new Intent(context, ActivityMultiplePhotoDetail.class);
    newsDetailIntent.putExtra("position", position);
    newsDetailIntent.putExtra("refferIndexing", position + 1);
    newsDetailIntent.putExtra("refferOrigin", referOrigin);
    newsDetailIntent.putExtra("refferMedium", referMedium);
    newsDetailIntent.putExtra("brief", contentBrief);
    newsDetailIntent.putExtra("campaignId", campaignId);
    context.startActivity(newsDetailIntent);
  }

  /**
   * Rotates from currentIndex like rotateBreakingNews but keeps only non-ad items whose type
   * matches currentType, ignoring case. For types news, video, news and currentIndex 2 with no
   * ads, the result is item 2 then item 0. currentType must not be null here, unlike
   * filterCommonByType.
   */
  public ArrayList<CommonNewsModel> filterBreakingByType(String currentType,
      ArrayList<BreakingNewsModel> breakingAllNews, int currentIndex) {
    ArrayList<CommonNewsModel> mArrForArticle = new ArrayList<>();
    int arrayLength = breakingAllNews.size();
    for (int i = currentIndex; i < arrayLength; i++) {
      CommonNewsModel commonNewsModel = breakingAllNews.get(i);
      if (currentType.equalsIgnoreCase(commonNewsModel.getNews_type())
          && !commonNewsModel.isAdView) {
        mArrForArticle.add(commonNewsModel);
      }
    }
    for (int i = 0; i < currentIndex; i++) {
      CommonNewsModel commonNewsModel = breakingAllNews.get(i);
      if (currentType.equalsIgnoreCase(commonNewsModel.getNews_type())
          && !commonNewsModel.isAdView) {
        mArrForArticle.add(commonNewsModel);
      }
    }
    return mArrForArticle;
  }

  /**
   * A null currentType returns an empty list. A currentIndex past the end is allowed: the first
   * loop does not run and the bound check below keeps the second from overrunning, so for three
   * items and index 5 the result is the matching items 0, 1, 2 in order.
   */
  public ArrayList<CommonNewsModel> filterCommonByType(String currentType,
      ArrayList<CommonNewsModel> mNewsDetailsArrayList, int currentIndex) {
    ArrayList<CommonNewsModel> mArrForArticle = new ArrayList<>();
    int arrayLength = mNewsDetailsArrayList.size();
    if (currentType != null) {

      for (int i = currentIndex; i < arrayLength; i++) {
        CommonNewsModel commonNewsModel = mNewsDetailsArrayList.get(i);
        if (currentType.equalsIgnoreCase(commonNewsModel.getNews_type())
            && !commonNewsModel.isAdView) {
          mArrForArticle.add(commonNewsModel);
        }
      }

      for (int i = 0; i < currentIndex; i++) {
        if (i < mNewsDetailsArrayList.size()) {
          CommonNewsModel commonNewsModel = mNewsDetailsArrayList.get(i);
          if (currentType.equalsIgnoreCase(commonNewsModel.getNews_type())
              && !commonNewsModel.isAdView) {
            mArrForArticle.add(commonNewsModel);
          }
        }
      }
    }
    return mArrForArticle;
  }

  /**
   * Same rotation and type filter as filterBreakingByType over video cards; currentNewsType must
   * be non-null and currentIndex at most the list size.
   */
  public ArrayList<CommonNewsModel> filterVideoByType(String currentNewsType,
      ArrayList<VideoCard> videoHeadlinesAllNews, int currentIndex) {
    ArrayList<CommonNewsModel> mArrForArticle = new ArrayList<>();
    int arrayLength = videoHeadlinesAllNews.size();
    for (int i = currentIndex; i < arrayLength; i++) {
      CommonNewsModel commonNewsModel = videoHeadlinesAllNews.get(i);
      if (currentNewsType.equalsIgnoreCase(commonNewsModel.getNews_type())
          && !commonNewsModel.isAdView) {
        mArrForArticle.add(commonNewsModel);
      }
    }
    for (int i = 0; i < currentIndex; i++) {
      CommonNewsModel commonNewsModel = videoHeadlinesAllNews.get(i);
      if (currentNewsType.equalsIgnoreCase(commonNewsModel.getNews_type())
          && !commonNewsModel.isAdView) {
        mArrForArticle.add(commonNewsModel);
      }
    }
    return mArrForArticle;
  }

  /**
   * CLEAR_TOP brings an existing MenuAndSetting in the task forward, removing the screens above
   * it. The referrer is added only when the caller is MenuVideoPhotosNewsList.
   */
  public void openMenu(Context mContext) {

    Intent menuIntent = new Intent(this, MenuAndSetting.class);
    menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (mContext instanceof MenuVideoPhotosNewsList) {
      AnalyticsIntentHelper.addReferrer(menuIntent, "Menu Setting",
          "Section Listing", "Menu Icon");
    }
    startActivity(menuIntent);
  }

  public void openSearchView() {
    Intent searchIntent = new Intent(this, ActivitySearchView.class);
    startActivity(searchIntent);
  }

  /**
   * Sends both the typed text and the model to the search screen, with a fixed referrer naming the
   * menu screen as the source.
   */
  public void openSearch(String searchMsg, CommonNewsModel commonNewsModel) {

    Intent searchIntent = new Intent(this, ActivitySearch.class);
    AnalyticsIntentHelper.addReferrer(searchIntent, "Search",
        "Menu Setting", "Search Icon");
    searchIntent.putExtra("searchText", searchMsg);
    searchIntent.putExtra("commonNewsModel", commonNewsModel);
    startActivity(searchIntent);
  }

  public void openNotificationHub(boolean isComeForPush) {
    Intent notifyIntent = new Intent(this, ActivityNotificationHub.class);
    if (isComeForPush) {
      notifyIntent.putExtra("isComeForPush", isComeForPush);
    }
    startActivity(notifyIntent);
  }

  /**
   * Each model is turned into a string by f_2.u and sent as its own extra, "nseData" and
   * "bseData", for the ticker screen to rebuild.
   */
  public void openTicker(MarqueeResponseModel nseOBj, MarqueeResponseModel bseOBj) {
    Intent stockTickerIntent = new Intent(this, TickerDetailActivity.class);
    String nseDataStr = new f_2().u(nseOBj, MarqueeResponseModel.class);
    String bseDataStr = new f_2().u(bseOBj, MarqueeResponseModel.class);
    stockTickerIntent.putExtra("nseData", nseDataStr);
    stockTickerIntent.putExtra("bseData", bseDataStr);
    startActivity(stockTickerIntent);
  }

  /**
   * The referrer depends on the caller: HomeActivity passes referMedium through, MenuAndSetting
   * gets a fixed medium, and any other caller sends none.
   */
  public void openSectionList(Context mContext, String mTitle, String sectionListUrl,
      String section_s3_url, String referMedium) {
    Intent newsListIntent = new Intent(mContext, ActivitySectionSubSectionList.class);
    newsListIntent.putExtra("keyTitle", mTitle);
    newsListIntent.putExtra("sectionUrl", sectionListUrl);
    newsListIntent.putExtra("sectionS3Url", section_s3_url);
    if (mContext instanceof HomeActivity) {
      AnalyticsIntentHelper.addReferrer(newsListIntent, "Section Listing",
          "Home", referMedium);
    } else if (mContext instanceof MenuAndSetting) {
      AnalyticsIntentHelper.addReferrer(newsListIntent, "Section Listing",
          "Menu Setting", "Section Name");
    }
    mContext.startActivity(newsListIntent);
  }

  public void openLiveTv(boolean isComeForPush, String screenName, String itemtype,
      String campaign_id) {

    // Without a network it only shows a toast and opens nothing.
    if (!AppUtils.isNetworkAvailable(this.getBaseContext())) {
      showToast("Internet connection not available");
      return;
    }

    // Closes a running video detail screen first, the reverse of what openVideoDetailNew does for
    // live TV.
    if (isActivityRunning(ActivityVideoDetailNew.class)) {
      if (WeltaViaApplication.getInstance().videoDetailActivity != null) {
        WeltaViaApplication.getInstance().videoDetailActivity.finish();
        WeltaViaApplication.getInstance().videoDetailActivity = null;
      }
    }

    if (WeltaViaApplication.getInstance() != null) {
      // liveTvFlag is reset to false before each start.
      WeltaViaApplication.getInstance().liveTvFlag = false;
    }
    Intent liveTvIntent = new Intent(this, ActivityLiveTvVideoNew.class);
    // campaignId is sent only for launches from a push.
    if (isComeForPush) {
      liveTvIntent.putExtra("isComeForPush", isComeForPush);
      liveTvIntent.putExtra("campaignId", campaign_id);
    }

    AnalyticsIntentHelper.addReferrer(liveTvIntent, "Live Tv", screenName,
        itemtype);
    startActivity(liveTvIntent);
  }

  /**
   * Adds fromapp=yes, joined with '&' when the URL already has a query and with '?' when it does
   * not: "page?id=1" becomes "page?id=1&fromapp=yes" and "page" becomes "page?fromapp=yes". uri
   * must not be null.
   */
  public void openWeltaViaWebView(Context mContext, String uri, String referMedium, boolean isIpl) {
    AppLog.debug("BaseActivity -->>", "openWeltaViaWebView: url -->> " + uri);
    String preLoadedUrl = !(uri.indexOf('?') == -1) ? uri + "&fromapp=yes" : uri + "?fromapp=yes";

    Intent webViewIntent = new Intent(mContext, WebViewActivity.class);

    // ActivityAppInformation and ArticleSlideActivity get the same fixed referrer; HomeActivity
    // passes referMedium; other callers send none.
    if (mContext instanceof ActivityAppInformation) {
      AnalyticsIntentHelper.addReferrer(webViewIntent, "Web View",
          "Zee News Link", "Web Link");
    } else if (mContext instanceof ArticleSlideActivity) {
      AnalyticsIntentHelper.addReferrer(webViewIntent, "Web View",
          "Zee News Link", "Web Link");
    } else if (mContext instanceof HomeActivity) {
      AnalyticsIntentHelper.addReferrer(webViewIntent, "Web View",
          "Home", referMedium);
    }
    webViewIntent.putExtra("extra_url", preLoadedUrl);
    webViewIntent.putExtra("webview_is_ipl_key", isIpl);
    mContext.startActivity(webViewIntent);
  }

  /**
   * Only a start from Splash sets "comeforsplash", letting the language screen tell a first launch
   * from a change made in the menu.
   */
  public void openSelectLanguage(Context mContext) {
    Intent selectChannelIntent = new Intent(this, SelectChannel.class);
    if (mContext instanceof Splash) {
      selectChannelIntent.putExtra("comeforsplash", true);
      AnalyticsIntentHelper.addReferrer(selectChannelIntent, "Select Language",
          "Splash", null);
    } else if (mContext instanceof MenuAndSetting) {
      AnalyticsIntentHelper.addReferrer(selectChannelIntent, "Select Language",
          "Menu Setting",
          "Channel Language");
    }
    startActivity(selectChannelIntent);
  }

  /**
   * Opens the same list screen as openSectionList, but without an S3 URL or a referrer.
   */
  public void openTagNewsList(Context mContext, String titleText, String newsUrl,
      String referMedium) {
    Intent newsListIntent = null;

    AppLog.debug("BaseActivity -->>",
        "openTagnewslist: list :: titleText :: " + titleText + " :: sectionNewsUrl :: " + newsUrl);

    newsListIntent = new Intent(mContext, ActivitySectionSubSectionList.class);
    newsListIntent.putExtra("keyTitle", titleText);
    newsListIntent.putExtra("sectionUrl", newsUrl);

    mContext.startActivity(newsListIntent);
  }

  /**
   * Unlike openArticleDetail, the URL is always built from the story id, the model's own URLs are
   * not used, and sectionName is sent as both the title and the referrer origin.
   */
  public void openNewsDetail(Context mContext, CommonNewsModel commonNewsModel, String brief,
      ArrayList<CommonNewsModel> mNewsDetailsArrayList, int position, String sectionName,
      String source, int articleIndex, ArrayList<CommonNewsModel> mNewsDetailsArrayListForArticle) {
    String s3NewsDetailUrl = LinkUtils.getStoryDetailUrl(commonNewsModel.getId());
    AppLog.debug("BaseActivity -->>",
        "openNewsDetailActivity: ArticleSlideActivity :: s3NewsDetailUrl -->> " + s3NewsDetailUrl);

    Intent newsDetailIntent = new Intent(this, ArticleSlideActivity.class);
    newsDetailIntent.putExtra("keyNewsDetailUrl", s3NewsDetailUrl);
    newsDetailIntent.putExtra("brief", brief);

    newsDetailIntent.putExtra("keyTitle", sectionName);
    newsDetailIntent.putExtra("keyArticleNextList",
        mNewsDetailsArrayListForArticle);
    newsDetailIntent.putExtra("keyArticleItemIndex", articleIndex);

    newsDetailIntent.putExtra("refferIndexing", articleIndex + 1);
    newsDetailIntent.putExtra("refferOrigin", sectionName);
    newsDetailIntent.putExtra("refferMedium", source);
    newsDetailIntent.putExtra("campaignId", position);

    startActivity(newsDetailIntent);
  }

  public void openFeedback() {
    Intent feedbackIntent = new Intent(this, Feedback.class);
    AnalyticsIntentHelper.addReferrer(feedbackIntent, "FeedBack",
        "Menu Setting", "ActivityFeedback Row");
    startActivity(feedbackIntent);
  }

  /**
   * Checks the network before the null check, so a missing network shows the toast first; a null
   * context or story URL then returns silently.
   */
  public void openFacebookComment(Context mContext, String storyUrl, String type) {

    if (!AppUtils.isNetworkAvailable(mContext)) {
      showToast("Internet connection not available");
      return;
    }
    if (mContext == null || storyUrl == null) {
      return;
    }
    Intent commentIntent = new Intent(mContext, ActivityFaceBookComment.class);
    AnalyticsIntentHelper.addReferrer(commentIntent, "Facebook Comment",
        type, "Comment Icon");
    commentIntent.putExtra("KEY_STORY_URL", storyUrl);
    mContext.startActivity(commentIntent);
  }

  /**
   * Clears the task so the new HomeActivity becomes the only screen; each known caller adds its
   * own fixed referrer.
   */
  public void openHomeActivity(Context mContext, String deepLinking, boolean isFromDynamicLink) {
    Intent homeIntent = new Intent(mContext, HomeActivity.class);
    homeIntent.putExtra("deeplinking", deepLinking);
    if (mContext instanceof SelectChannel) {
      AnalyticsIntentHelper.addReferrer(homeIntent, "Home ",
          "Select Language",
          "Select Channel Row");
    } else if (mContext instanceof MenuAndSetting) {
      AnalyticsIntentHelper.addReferrer(homeIntent, "Home ",
          "Menu Setting",
          "Change Section List");
    } else if (mContext instanceof Splash) {
      AnalyticsIntentHelper.addReferrer(homeIntent, "Home ",
          "Splash", null);
    }

    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    homeIntent.putExtra("isFromDynamicLink", isFromDynamicLink);
    mContext.startActivity(homeIntent);
  }

  /**
   * The row's S3 URL is sent under both videoPhotoUrlS3 and sectionS3Url, while sectionUrl carries
   * the plain section URL.
   */
  public void openMenuSection(Context mcontext, MenuAndSettingModel rowModel,
      String import_key) {

    Intent newsListIntent = null;

    newsListIntent = new Intent(mcontext, MenuVideoPhotosNewsList.class);
    newsListIntent.putExtra("keyTitle", rowModel.getRowName());
    newsListIntent.putExtra("videoPhotoUrlS3", rowModel.getSection_s3_url());
    newsListIntent.putExtra("keyNewsType", rowModel.getNews_type());
    newsListIntent.putExtra("sectionUrl", rowModel.getSection_url());
    newsListIntent.putExtra("sectionS3Url", rowModel.getSection_s3_url());

    AnalyticsIntentHelper.addReferrer(newsListIntent, "Section Listing",
        "Menu Setting", "Section Name");
    mcontext.startActivity(newsListIntent);
  }

  public void openReadOffline() {
    Intent readOfflineIntent = new Intent(this, ReadOffline.class);
    AnalyticsIntentHelper.addReferrer(readOfflineIntent, "Read Offline",
        "Setting", "Read Offline Row");
    startActivity(readOfflineIntent);
  }

  public void openNotificationSettings() {
    Intent notifyIntent = new Intent(this, NotificationsSetting.class);
    AnalyticsIntentHelper.addReferrer(notifyIntent, "Notification Setting",
        "Setting", "Notification Row");
    startActivity(notifyIntent);
  }

  /**
   * Checks the network first. The list screen gets the model's main-section S3 URL as
   * videoPhotoUrlS3 and the section's own S3 URL as sectionS3Url.
   */
  public void openHomeSection(Context mContext, String sectionName, CommonNewsModel newsModel,
      String source) {
    if (!AppUtils.isNetworkAvailable(mContext)) {
      showToast("Internet connection not available");
      return;
    }

    Intent newsListIntent = null;

    newsListIntent = new Intent(mContext, MenuVideoPhotosNewsList.class);
    newsListIntent.putExtra("keyTitle", sectionName);
    newsListIntent.putExtra("videoPhotoUrlS3", newsModel.getMain_section_s3_url());
    newsListIntent.putExtra("keyNewsType", newsModel.getNews_type());
    newsListIntent.putExtra("sectionUrl", newsModel.getSection_url());
    newsListIntent.putExtra("sectionS3Url", newsModel.getSection_s3_url());
    AnalyticsIntentHelper.addReferrer(newsListIntent, "Section Listing",
        "Home", "Home Section Name");
    mContext.startActivity(newsListIntent);
  }

  /**
   * Posted through the handler so listener callbacks on any thread can call it; it runs after any
   * showBusyDialog posted before it.
   */
  public void hideBusyDialog() {
    runOnUi(new Runnable() {
      @Override public void run() {
        closeDialog(1000);
      }
    });
  }

  /**
   * Dismisses only a dialog that is showing on a screen that is not finishing; an exception from
   * dismiss is logged rather than thrown.
   */
  public void closeDialog(int dialog) {
    try {
      if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      AppLog.error("BaseActivity -->>", "closeDialog: ", e);
    }
  }

  /**
   * Skipped when the screen is finishing or a dialog is already up, so repeated calls never stack
   * dialogs. onCreateDialog is called directly rather than through showDialog, so each show uses a
   * fresh ProgressDialog that replaces the old field value.
   */
  public void showBusyDialog() {

    runOnUi(new Runnable() {
      @Override public void run() {
        try {
          if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
            onCreateDialog(1000);
            progressDialog.show();
          }
        } catch (Exception ex) {
          AppLog.error("BaseActivity -->>", "showBusy :: run:: ", ex);
        }
      }
    });
  }

  /**
   * Always posts, even when already on the UI thread, so the runnable runs after the current
   * message finishes and posted calls keep their order.
   */
  public void runOnUi(Runnable run) {
    handler.post(run);
  }

  @Override public void onBackPressed() {
    performBackAction(null);
  }

  /**
   * super.onBackPressed runs first; the busy dialog is then hidden, all pending application
   * requests cancelled, and a left-to-right slide replaces the default slide set by startActivity.
   * Any exception is logged so back never crashes the screen.
   */
  public void performBackAction(View backView) {
    try {
      super.onBackPressed();
      hideBusyDialog();
      if (WeltaViaApplication.getInstance() != null) {
        WeltaViaApplication.getInstance().cancelPendingRequests();
      }
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    } catch (Exception e) {
      AppLog.error("BaseActivity -->>", "performBackAction: ", e);
    }
  }

  /**
   * Same as performBackAction but with the opposite slide direction.
   */
  public void performBackActionForMenu(View back) {
    try {
      super.onBackPressed();
      hideBusyDialog();
      WeltaViaApplication.getInstance().cancelPendingRequests();
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    } catch (Exception e) {
      AppLog.error("BaseActivity -->>", "performBackAction: ", e);
    }
  }

  public void finishActivity(View v) {
    finish();
  }

  /**
   * Finishes this screen when the "article" extra is "article" or "menu"; any other value or a
   * missing extra keeps it open.
   */
  public void handleArticleIntent(Intent mIntent) {
    if (mIntent != null && mIntent.getStringExtra("article") != null) {
      String article = mIntent.getStringExtra("article");
      if (article != null && (article.equals("article") || article.equals(
          "menu"))) {
        BaseActivity.this.finish();
      }
    }
  }

  /**
   * Resets the counter to 1 and sets show_interstitalad, which blocks the showing branch of
   * maybeShowInterstitial until that preference is cleared. A load failure is only printed.
   */
  public void showInterstitialAd() {
    if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().interstitialScreenCount = 1;
      PrefUtils.putBoolean("show_interstitalad", true, this);
    }
    try {
      AppUtils.loadInterstitialAd(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When the cache object from the request queue's e() gives an entry for the url through F, its
   * byte field a is decoded as UTF-8 and passed at once, on the caller's thread, to a
   * JsonSuccessListener; the entry's age is not checked here. With no entry, the network is used
   * only when isCallingApi is true; otherwise no callback fires at all.
   */
  public void useCachedOrFetch(String url, int requestCodeConstant, boolean isCallingApi) {
    c.a.b.b_2 cache = null;
    c.a.b.b_2.a_2 entry = null;
    if (WeltaViaApplication.getInstance() != null) {
      cache = WeltaViaApplication.getInstance().getRequestQueue().e();
    }

    if (cache != null) {
      entry = cache.F(url);
    }

    if (entry != null) {
      String response = null;
      try {
        response = new String(entry.a, "UTF-8");
        JsonSuccessListener responseListener =
            new JsonSuccessListener(requestCodeConstant, url, this);
        responseListener.a(response);
      } catch (UnsupportedEncodingException e) {
        AppLog.error("BaseActivity -->>", "usedCachedReuest: ", e);
      }
    } else if (isCallingApi) {

      sendGetRequest(requestCodeConstant, url);
    }
  }

  private void sendGetRequest(final int requestCode, final String url) {
    AppLog.debug("BaseActivity -->>",
        "executeGetRequest: requestCode :: " + requestCode + " :: url :: " + url);
    // busyFlag true skips the dialog for this request only, because it is cleared at the end.
    if (!busyFlag) {
      showBusyDialog();
    }

    JsonSuccessListener responseListener =
        new JsonSuccessListener(requestCode, url, this);
    ErrorListener errorListener =
        new ErrorListener(requestCode, url, this);
    n<String> stringRequest =
        new p(0, url, responseListener, errorListener) {
          // After super's parse, a result that fails b() is returned as is. Otherwise the entry is
          // built from the response fields b and c when super gave none, its field e is set to the
          // current time plus one hour, and the body is decoded again as UTF-8; a decoding failure
          // yields an empty string.
          @Override protected c.a.b.p<String> a0(c.a.b.k response) {
            c.a.b.p<String> result = super.a0(response);
            if (!result.b()) {
              return result;
            }
            long now = System.currentTimeMillis();
            c.a.b.b_2.a_2 cacheEntry = result.b;
            if (cacheEntry == null) {
              cacheEntry = new c.a.b.b_2.a_2();
              cacheEntry.a = response.b;
              cacheEntry.g = response.c;
            }

            // the response stays fresh in the cache for one hour
            long softTtl = cacheEntry.e = now + DateUtils.HOUR_IN_MILLIS;

            String parsed;
            try {
              parsed = new String(cacheEntry.a, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              AppLog.error("BaseActivity -->>", "parseNetworkResponse: ", e);
              parsed = "";
            }
            // Sets e again to the same value computed above, just before the result and entry are
            // returned through c.
            cacheEntry.e = softTtl;
            return c.a.b.p.c(parsed, cacheEntry);
          }
        };
    stringRequest.i0(false);

    // The timeout is the application's requestTimeout, or 15000 when the application instance is
    // missing, passed with the values 1 and 1.0F.
    stringRequest.g0(new c.a.b.e_2(
        WeltaViaApplication.getInstance() != null ?
            WeltaViaApplication.getInstance().requestTimeout :
            15000, 1,
        1.0F));
    if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().addToRequestQueue(stringRequest);
    }
    // Cleared so the next request shows the busy dialog unless executeRequestWithFlag sets the
    // flag again.
    busyFlag = false;
  }

  /**
   * Offline, only the cache is read and a miss produces no callback; online, the cache is tried
   * first and the network only on a miss. An OutOfMemoryError, for example from decoding a large
   * cached body, is logged instead of crashing the screen.
   */
  public void executeRequest(String url, int requestCode) {

    try {
      if (!AppUtils.isNetworkAvailable(this)) {
        useCachedOrFetch(url, requestCode, false);
        return;
      }
      useCachedOrFetch(url, requestCode, true);
    } catch (OutOfMemoryError ex) {
      AppLog.error("BaseActivity -->>", "executeGetRequest: ", ex);
    }
  }

  /**
   * Hides the busy dialog and returns false.
   */
  @Override public boolean onRequestResult(int requestCode, String url, JSONObject response) {
    hideBusyDialog();
    return false;
  }

  /**
   * isInitialCall true suppresses the busy dialog for this one call, and only matters when the
   * request goes to the network.
   */
  public void executeRequestWithFlag(String url, int requestCode, boolean isInitialCall) {
    busyFlag = isInitialCall;
    executeRequest(url, requestCode);
  }

  /**
   * After hiding the dialog, the url is retried from the cache only, with isCallingApi false, so a
   * failed fetch falls back to any cached copy and never loops into a second network request.
   */
  @Override public void onRequestError(int requestCode, String url, u error) {
    hideBusyDialog();
    try {
      if (error != null && error.a != null) {
        new String(error.a.b);
      }
      useCachedOrFetch(url, requestCode, false);
    } catch (Exception | OutOfMemoryError e) {
      AppLog.error("BaseActivity -->>", "onErrorResponse: ", e);
    }
  }

  /**
   * Returns an empty string instead of null, so callers such as handleLaunchIntent can call equals
   * on the result directly.
   */
  public String getArticleExtra(Intent intent) {
    if (intent != null && intent.getStringExtra("article") != null) {
      return intent.getStringExtra("article");
    }
    return "";
  }

  /**
   * Compares the class's canonical name, ignoring case, with each running task's base activity, so
   * only an activity at the root of its task is found; one higher in a task's stack is not.
   */
  protected Boolean isActivityRunning(Class activityClass) {
    ActivityManager activityManager =
        (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> tasks =
        activityManager.getRunningTasks(Integer.MAX_VALUE);

    for (ActivityManager.RunningTaskInfo task : tasks) {
      if (activityClass.getCanonicalName()
          .equalsIgnoreCase(task.baseActivity.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The map becomes the JSONObject body. isBusy false shows the busy dialog, and the results reach
   * the NetworkCallback methods through the same success and error listeners. The override of v
   * returns a map holding the Content-Type header "application/json".
   */
  public void sendJsonPost(String url, final int reqCode, HashMap<String, String> body,
      boolean isBusy) {
    if (!isBusy) {
      showBusyDialog();
    }
    final JSONObject jsonObject = new JSONObject(body);

    SuccessListener success = new SuccessListener(reqCode, url, this);
    ErrorListener error =
        new ErrorListener(reqCode, url, this);
    m jsonRequest = new m(1, url, jsonObject, success, error) {
      @Override protected c.a.b.p<JSONObject> a0(c.a.b.k in) {
        return super.a0(in);
      }

      @Override public Map<String, String> v() throws c.a.b.a_2 {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json");
        return params;
      }
    };
    if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().addToRequestQueue(jsonRequest);
    }
  }

  /**
   * Every start made through this activity, including the context.startActivity calls in the
   * helpers when the context is this screen, gets the right-to-left slide;
   * overridePendingTransition has to follow the start call to apply to it.
   */
  @Override public void startActivity(Intent intent) {
    super.startActivity(intent);
    try {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    } catch (Exception e) {
      AppLog.error("BaseActivity -->>", "startActivity: ", e);
    }
  }

  /**
   * Calls super.startActivity directly to skip the slide set in the override and use the platform
   * fade instead.
   */
  public void startActivityWithFade(Intent intent) {
    super.startActivity(intent);
    try {
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    } catch (Exception e) {
      AppLog.error("BaseActivity -->>", "startActivity: ", e);
    }
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * The "article" extra is the same key that getArticleExtra and handleArticleIntent read on
   * incoming intents.
   */
  public void openLogin(String article) {
    Intent loginIntent = new Intent(this, LoginActivity.class);
    loginIntent.putExtra("article", article);
    startActivity(loginIntent);
  }

  /**
   * Calls c(index, dimension) on a fresh h_2 and sends the result of a() through tracker.i0. With
   * no tracker nothing is sent; synchronized so concurrent calls do not interleave their sends on
   * the shared tracker.
   */
  public synchronized void trackDimension(int index, String dimension) {
    try {
      if (tracker != null) {

        try {
          com.google.android.gms.analytics.g_2<com.google.android.gms.analytics.h_2> screen2Hit =
              new com.google.android.gms.analytics.h_2();
          screen2Hit.c(index, dimension);
          ((com.google.android.gms.analytics.h_2) screen2Hit).a();
          tracker.i0(screen2Hit.a());
          Log.d("GA_EVENT_DIMENSION", "Position:" + index + "Language:" + dimension);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the screen title from prefixes and the name: launchSource 5 adds "Notification Hub:", 4
   * adds the notification type plus " Notification:" (or only "Notification:"), and the CleverTap
   * flag adds "Notification_CT:". With launchSource 4, type "Breaking", the flag on and name
   * "Home", the title is "Breaking Notification:Notification_CT:Home". An empty name sends
   * nothing, and errors are logged.
   */
  public void trackScreenView(final String screenName) {
    try {
      if (!TextUtils.isEmpty(screenName)) {
        StringBuilder screenTitle = new StringBuilder();
        if (WeltaViaApplication.getInstance().launchSource == 5) {
          screenTitle.append("Notification Hub:");
        } else if (WeltaViaApplication.getInstance().launchSource == 4) {
          if (WeltaViaApplication.getInstance().notificationType != null) {
            screenTitle.append(WeltaViaApplication.getInstance().notificationType + " Notification:");
          } else {
            screenTitle.append("Notification:");
          }
        }
        if (WeltaViaApplication.isCleverTapNotification) {
          screenTitle.append("Notification_CT:");
        }
        screenTitle.append(screenName);

        if (tracker == null) {
          tracker = WeltaViaApplication.getInstance().getTracker();
        }
        tracker.l0(screenTitle.toString());

        Log.d("GA_SCREEN", screenTitle.toString());
        tracker.i0(new com.google.android.gms.analytics.h_2().a());
        WeltaViaApplication.getInstance().getAnalytics()
            .setCurrentScreen(this, screenTitle.toString(), null);

        AppLog.debug("FB_ScreeenView", screenTitle.toString());
      }
    } catch (Exception e) {
      AppLog.error("BaseActivity -->>", "trackScreenView: run: ", e);
    }
  }

  /**
   * The label is set only when non-null and the value only when non-zero, so 0 cannot be sent as a
   * value. The event also goes to the application's analytics under the action name, even when the
   * tracker is null.
   */
  public synchronized void trackEvent(String category, String action, String label, long value) {

    AppLog.debug("FB_EVENT",
        "trackEvent :: category : " + category + "|action: " + action + "|label: " + label
            + "|value: " + value);
    Bundle params = new Bundle(4);
    if (tracker != null) {
      try {

        com.google.android.gms.analytics.e_2 builder = new com.google.android.gms.analytics.e_2();
        builder.e(category);
        builder.d(action);
        if (label != null) {
          builder.f(label);
        }
        if (value != 0) {
          builder.g(value);
        }
        tracker.i0(builder.a());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().getAnalytics().a(action, params);
    }
  }

  /**
   * Same as trackEvent but logs the four fields instead of the debug line before sending.
   */
  public synchronized void trackEventWithLog(String category, String action, String label,
      long value) {

    Bundle params = new Bundle(4);
    if (tracker != null) {
      try {

        com.google.android.gms.analytics.e_2 builder = new com.google.android.gms.analytics.e_2();
        builder.e(category);
        builder.d(action);
        if (label != null) {
          builder.f(label);
        }
        if (value != 0) {
          builder.g(value);
        }

        Log.d("GA_EVENT", category + " / " + action + " / " + label + " / " + value);
        tracker.i0(builder.a());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().getAnalytics().a(action, params);
    }
  }

  /**
   * Wipes every stored data group through NotificationManagerHelper, turns the four notification
   * and network preferences back on, and resets ConfigManager; openHomeScreen calls it when a
   * language is chosen.
   */
  public void clearPreferences() {
    NotificationManagerHelper.getInstance().clearNewsData();
    NotificationManagerHelper.getInstance().clearVideoData();
    NotificationManagerHelper.getInstance().clearPhotoData();
    NotificationManagerHelper.getInstance().clearSectionData();
    NotificationManagerHelper.getInstance().clearMenuData();
    NotificationManagerHelper.getInstance().clearHomeData();
    NotificationManagerHelper.getInstance().clearNotificationData();

    PrefUtils.putBoolean("allnotification", true, this);
    PrefUtils.putBoolean("offlineSaving", true, this);
    PrefUtils.putBoolean("wifiNetwork", true, this);
    PrefUtils.putBoolean("mobileNetwork", true, this);
    ConfigManager.reset();
  }

  /**
   * With screencount 3 and the counter at 1, the first two calls raise it to 2 and 3, and the
   * third finds 3 >= 3 and shows the ad if enabled, resetting the counter. When ads are disabled,
   * that branch does nothing and the counter stays put. A screencount of -1 or a set
   * show_interstitalad flag only keep increasing the counter.
   */
  public void maybeShowInterstitial() {

    if (WeltaViaApplication.getInstance() != null
        && !PrefUtils.getBoolean("show_interstitalad", this)
        && PrefUtils.getInt("prefinterstialads_screencount", this) != -1
        && WeltaViaApplication.getInstance().interstitialScreenCount >= PrefUtils.getInt(
        "prefinterstialads_screencount", this)) {
      if (PrefUtils.getBoolean("prefinterstialads_value", this)) {
        showInterstitialAd();
      }
    } else if (WeltaViaApplication.getInstance() != null) {
      WeltaViaApplication.getInstance().interstitialScreenCount++;
    }
  }

  /**
   * Needs a layout with R.id.included holding headerText, leftHeaderIcon and rightHeaderIcon. The
   * right icon stays visible only when removeRighticon is true, and a tap on it finishes the
   * screen.
   */
  public void setupHeader(String pageName, boolean removeRighticon) {
    View view = findViewById(R.id.included);
    WeltaViaTextView headerText = (WeltaViaTextView) view.findViewById(R.id.headerText);
    ImageView back = (ImageView) view.findViewById(R.id.leftHeaderIcon);

    back.setImageDrawable(getResources().getDrawable(R.drawable.back_icon_new));
    ImageView optionIcon = (ImageView) view.findViewById(R.id.rightHeaderIcon);
    optionIcon.setVisibility(View.VISIBLE);
    optionIcon.setImageDrawable(getResources().getDrawable(R.drawable.back_icon_new));
    if (removeRighticon) {
      optionIcon.setVisibility(View.VISIBLE);
    } else {
      optionIcon.setVisibility(View.GONE);
    }
    optionIcon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        BaseActivity.this.finish();
      }
    });
    // A title containing '%' is replaced by the app name. A null or one-character title leaves the
    // text unchanged, and any other title is uppercased and parsed as HTML, so "sports" shows as
    // "SPORTS".
    if (pageName != null && pageName.contains("%")) {
      headerText.setText(Html.fromHtml(getString(R.string.app_name)));
    } else {
      if (pageName != null && pageName.length() > 1) {
        headerText.setText(Html.fromHtml(pageName.toUpperCase()));
      }
    }
  }

  /**
   * The hamburger icon is hidden, but its listener opens the menu once the icon is made visible;
   * the title is uppercased without HTML parsing.
   */
  public void setupHeaderWithMenu(String pageName, Context mContext) {
    View view = findViewById(R.id.included);
    WeltaViaTextView headerText = (WeltaViaTextView) view.findViewById(R.id.headerText);
    ImageView back = (ImageView) view.findViewById(R.id.leftHeaderIcon);
    back.setImageDrawable(getResources().getDrawable(R.drawable.back_icon_new));
    back.setVisibility(View.VISIBLE);
    ImageView optionIcon = (ImageView) view.findViewById(R.id.rightHeaderIcon);

    optionIcon.setImageDrawable(getResources().getDrawable(R.drawable.hamburger_new));
    optionIcon.setVisibility(View.GONE);

    optionIcon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openMenu(mContext);
      }
    });
    if (pageName != null) {
      headerText.setText(pageName.toUpperCase());
    }
  }

  /**
   * "article" only finishes this screen, and "menu" opens the menu while keeping it. Anything else
   * starts HomeActivity in a new, cleared task and then finishes this screen.
   */
  public void handleLaunchIntent(Context mContext, boolean b, Intent mIntent) {

    if (getArticleExtra(mIntent).equals("article")) {
      BaseActivity.this.finish();
    } else if (getArticleExtra(mIntent).equals("menu")) {
      Intent menuIntent = new Intent(mContext, MenuAndSetting.class);
      menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      mContext.startActivity(menuIntent);
    } else {
      Intent homeIntent = new Intent(mContext, HomeActivity.class);
      homeIntent.setFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      mContext.startActivity(homeIntent);
      BaseActivity.this.finish();
    }
  }

  /**
   * A null result from getDeepLinkApiUrl opens the link in the web view at once. Otherwise
   * NewsAsyncTask fetches the news item: a model opens as a one-item list at position 0 with
   * origin "WEB_VIEW"; no model plus "/live-tv" in the lowercased URL with live TV enabled opens
   * live TV; anything else opens the web view.
   */
  public void handleDeepLink(String extractedUrl, Context mContext) {
    if (extractedUrl == null) {
      return;
    }

    String newsApiUrl = AppUtils.getDeepLinkApiUrl(extractedUrl, this);
    if (newsApiUrl != null) {
      new NewsAsyncTask(new NewsAsyncTask.OnResultCallback() {
        @Override public CommonNewsModel onResult(CommonNewsModel deeplinkNewsModel) {
          if (deeplinkNewsModel != null) {
            ArrayList<CommonNewsModel> news = new ArrayList<CommonNewsModel>();
            news.add(deeplinkNewsModel);
            openNewsByType(mContext, deeplinkNewsModel,
                "FavouriteNews", news, 0,
                "WEB_VIEW", deeplinkNewsModel.getSection(), 0, news);
          } else if (extractedUrl.toLowerCase().contains("/live-tv") && LinkUtils.isLiveTvEnabled()) {
            openLiveTv(false, "", "", "");
          } else {
            openWeltaViaWebView(mContext, extractedUrl, "deeplinking", false);
          }
          return null;
        }
      }).execute(newsApiUrl);
    } else if (extractedUrl != null) {
      openWeltaViaWebView(this, extractedUrl, "deeplinking", false);
    }

  }

  /**
   * Uses super.startActivity to avoid the default right-to-left slide and play the left-to-right
   * pair instead.
   */
  public void startActivityWithSlideLeft(Intent intent) {
    super.startActivity(intent);
    try {
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    } catch (Exception e) {
      AppLog.error("BaseActivity -->>", "startActivity: ", e);
    }
  }

  /**
   * clearAll empties every cache, including the image cache. Otherwise each map is checked on its
   * own and emptied only above 15 entries, so a map with 16 entries is cleared and one with 15 is
   * kept.
   */
  public void clearCaches(boolean clearAll) {
    if (clearAll) {
      adCacheById.clear();
      adCache.clear();
      targetCache.clear();
      ImageCache.getInstance().cache.clear();
    } else {
      if (adCacheById.size() > 15) {
        adCacheById.clear();
      }
      if (adCache.size() > 15) {
        adCache.clear();
      }
      if (targetCache.size() > 15) {
        targetCache.clear();
      }

      if (ImageCache.getInstance().cache.size() > 15) {
        ImageCache.getInstance().cache.clear();
      }
    }
  }

  public void openHomeScreen(String languageName, String importKey, boolean dynamicLinkFlag) {
    PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this);
    // The new language is stored before anything else, so any screen created afterwards through
    // onCreate picks its theme and status-bar colour from it.
    PrefUtils.putString("CURRENT_LANGUAGE",
        languageName, BaseActivity.this);
    AppLog.debug("BaseActivity -->>",
        "openHomeScreen: open Home Activity and set small and big placeholder images in Util :: languageName :: "
            + languageName);
    AppUtils.setLanguagePlaceholders(languageName);

    if (!TextUtils.isEmpty(languageName)) {
      if (WeltaViaApplication.getInstance() != null) {
        WeltaViaApplication.getInstance().setLanguage(languageName);
      }
    }
    BaseActivity.this.clearPreferences();
    // A language model is set only when none exists, so an existing one is kept even after the
    // language changes.
    if (AnalyticsIntentHelper.getLanguageModel() == null) {
      AnalyticsIntentHelper.setLanguageModel(LanguageHelper.findLanguageModel(new ArrayList<>(),
          languageName));
    }
    DataSync.sync(languageName, getApplicationContext(), null);

    PrefUtils.putBoolean("isLogin", true, BaseActivity.this);

    // HomeActivity starts in a cleared task and this screen finishes, so back does not return to
    // the language picker.
    BaseActivity.this.openHomeActivity(BaseActivity.this, null, false);
    BaseActivity.this.finish();
  }

  /**
   * Posted through the handler and shown with the application context, so it can be called from
   * any thread and still show if the screen closes.
   */
  public void showToast(final String message) {
    runOnUi(new Runnable() {
      @Override public void run() {
        try {
          Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
          ErrorLogger.log("BaseActivity -->>", e);
        }
      }
    });
  }

  /**
   * Copies the id under the clip label "CleverTapId". With no SDK instance the clip text is null,
   * and nothing is copied when the clipboard service is missing.
   */
  public void copyCleverTapId() {
    com.clevertap.android.sdk.n fromCTInstance =
        com.clevertap.android.sdk.n.z(getApplicationContext());
    String cleverTapId = null;
    if (fromCTInstance != null) {
      cleverTapId = fromCTInstance.t();
    }

    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clipData =
        ClipData.newPlainText("CleverTapId", cleverTapId);
    if (clipboardManager != null) {
      clipboardManager.setPrimaryClip(clipData);
    }
  }

  public void setupPromoBanner(CardView adCardView, final TextView adTextView) {
    try {
      // The banner shows only when "value" is true; a missing "url" or "text" throws a
      // JSONException, which is caught and printed. A tap opens the url in the web view, where
      // fromapp=yes is added.
      JSONObject jsonAdConfig = new JSONObject(AdConfig.getPromoBannerConfig());
      if (jsonAdConfig.has("value") && jsonAdConfig.getBoolean("value")
          && jsonAdConfig.getString("url") != null) {
        adCardView.setVisibility(View.VISIBLE);
        final String weburl = jsonAdConfig.getString("url");
        adCardView.setVisibility(View.VISIBLE);
        adTextView.setText(jsonAdConfig.getString("text"));
        adCardView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {

            openWeltaViaWebView(BaseActivity.this, weburl, "HOME", false);
          }
        });
      } else {
        adCardView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each supported language has its own icon, Hindi included, unlike the theme choice; an unknown
   * or missing language gets the English icon.
   */
  public void setLanguageIcon(ImageView langImage) {
    if ("English".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_english);
    } else if ("Hindi".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_hindi);
    } else if ("Bengali".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_bangala);
    } else if ("Telugu".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_telugu);
    } else if ("Tamil".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_tamil);
    } else if ("Marathi".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_marathi);
    } else if ("Gujarati".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_gujrati);
    } else if ("Kannada".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_kannada);
    } else if ("Malayalam".equalsIgnoreCase(
        PrefUtils.getString("CURRENT_LANGUAGE", BaseActivity.this))) {
      langImage.setImageResource(R.drawable.zee_news_icon_malayalam);
    } else {
      langImage.setImageResource(R.drawable.zee_news_icon_english);
    }
  }
}
