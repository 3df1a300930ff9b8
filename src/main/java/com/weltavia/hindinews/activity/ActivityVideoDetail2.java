/*
 * Shows a vertically scrolling list of video and news stories with banner ad items inserted at
 * fixed slots, and keeps one item "current" so only that item's holder plays. onCreate takes the
 * list from the application singleton. If the first item has no video URL, it first fetches that
 * story's detail JSON on a background task, and the list is built only when the result is parsed.
 * Scroll callbacks, the delayed first bind and advanceToNextVideo all go through
 * setCurrentViewHolder, which stops the previous holder's video before storing the new one on the
 * singleton. Lifecycle callbacks pause, resume and release the shared video player also kept
 * there.
 */
package com.weltavia.hindinews.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import c.c.d.f_2;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.weltavia.hindinews.R;
import com.weltavia.hindinews.adapter.VideoDetailAdapter;
import com.weltavia.hindinews.data.ConfigManager;
import com.weltavia.hindinews.data.PrefUtils;
import com.weltavia.hindinews.holder.NewsViewHolder;
import com.weltavia.hindinews.holder.VideoDetailViewHolder;
import com.weltavia.hindinews.model.CommonNewsModel;
import com.weltavia.hindinews.model.home.HomeBannerAdsModel;
import com.weltavia.hindinews.piStats.AnalyticsIntentHelper;
import com.weltavia.hindinews.startup.StartupHelper;
import com.weltavia.hindinews.utillity.AppUtils;
import com.weltavia.hindinews.utillity.ErrorLogger;
import com.weltavia.hindinews.view.CustomGridLayoutManager;
import com.weltavia.hindinews.view.WeltaViaTextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list state for one screen; the current holder, the video player and the fullscreen
 * flag live on the application singleton, so other screens and holders see the same values.
 */
public class ActivityVideoDetail2 extends YouTubeBaseActivity {

    /**
     * Static, so one cookie store is shared by every instance of this activity and configured once
     * when the class loads.
     */
    private static final CookieManager cookieManager = new CookieManager();




    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Created while the activity is being constructed, so its posted runnables run on that thread,
     * which Android uses for UI work.
     */
    public Handler handler = new Handler();
    /**
     * May be replaced in onCreate by the singleton's videoNewsList itself, so banner items
     * inserted later are added to that shared list too.
     */
    ArrayList<CommonNewsModel> newsItems;
    RecyclerView videoList;
    ImageView topTrcImage;
    BaseActivity activityHelper = new BaseActivity();
    /**
     * Adapter position of the current item; seeded from the "position" extra and then updated by
     * scrolling, binding and advanceToNextVideo.
     */
    int currentPosition;
    String headerTitle;
    View headerView,headerSeparator,overlayView;
    CustomGridLayoutManager gridLayoutManager;
    /**
     * Only the audio-focus listener drives this player; it is released in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    public HashMap<Long, com.google.android.gms.ads.v.b_2> adViewsById = new HashMap<Long, com.google.android.gms.ads.v.b_2>();
    String referMedium,referOrigin,campaignId,briefFlag;
    int referIndex;
    private LinearLayout stickyAdsLayout;
    /**
     * Maps focus changes onto the player: gain restores full volume and starts, permanent loss
     * stops, transient loss pauses, and "can duck" lowers both channels to 20% until focus
     * returns.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // resume playback
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            mediaPlayer.start();
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            mediaPlayer.stop();
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            mediaPlayer.pause();
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            mediaPlayer.setVolume(0.2f, 0.2f);
                            break;
                    }
                }
            };
    /**
     * Set to true for about one second while advanceToNextVideo scrolls, so the scroll listener
     * does not bind the item a second time.
     */
    boolean suppressScrollUpdate = false;
    CustomGridLayoutManager recyclerLayoutManager;

    public int pendingIndex;


    /**
     * Marks the holder at an adapter position as current without binding it or changing
     * currentPosition, unlike bindItemAt. If that position has no laid-out holder, nothing
     * happens; any exception is logged.
     */
    private void setCurrentHolderAt(int videoPosition , boolean force) {
        try {
            RecyclerView.ViewHolder viewHolder = videoList.findViewHolderForAdapterPosition(videoPosition);
            if (viewHolder != null) {
                int holderPos = viewHolder.o();
                if (WeltaViaApplication.getInstance() != null && WeltaViaApplication.getInstance().currentViewHolder != null) {
                    int cur = WeltaViaApplication.getInstance().currentViewHolder.o();
                    // When force is false and this holder is already current, nothing is done.
                    // This keeps repeated scroll callbacks from stopping and restarting the same
                    // video.
                    if (!force && cur == holderPos)
                        return;
                }
                setCurrentViewHolder(viewHolder);
            }
        } catch (Exception e) {
            ErrorLogger.logException("ActivityVideoDetail2", e);
        }

    }


    HashMap<String, HomeBannerAdsModel> bannerAds=null;

    /**
     * Inserts an ad item at the given index when a banner config exists for the placement. The
     * guard lets an index equal to the list size append: with 5 items, position 5 adds at the end,
     * while with 4 items it returns. A null placement, missing map, missing key or null model also
     * adds nothing.
     */
    private void insertBannerAd(ArrayList<CommonNewsModel> newsModelList,String placementId,int position) {
        if(newsModelList.size()<position)
            return;
        if(placementId!=null) {
            if (bannerAds != null && bannerAds.containsKey(placementId)) {
                HomeBannerAdsModel bannerModel= bannerAds.get(placementId);
                if(bannerModel!=null){
                    CommonNewsModel commonNewsModel = new CommonNewsModel();
                    commonNewsModel.setAdsId(bannerModel.getAdsid());
                    commonNewsModel.setAdView(true);
                    // Holder type 203 and the ad flag are what set this item apart from story
                    // items in the list.
                    commonNewsModel.setHolderType(203);
                    commonNewsModel.setHomeBannerAdsModel(bannerModel);
                    newsModelList.add(position,commonNewsModel);
                }
            }
        }

    }

/**
 * On API 21 and above, the system-bar-backgrounds flag is required for setStatusBarColor to take
 * effect. The saved language picks the color; English and any language not listed, Bengali
 * included, fall back to the common color.
 */
private void applyStatusBarColor() {
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //Set status bar color according to the current language

        if ("English".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            window.setStatusBarColor(getResources().getColor(R.color.common_status_bar_color));
        }else if ("Telugu".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Tamil".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Malayalam".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Kannada".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            window.setStatusBarColor(getResources().getColor(R.color.telgu_tamil_status_bar_color));
        }else if ("Marathi".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            window.setStatusBarColor(getResources().getColor(R.color.marathi_status_bar_color));
        }else if ("Gujarati".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            window.setStatusBarColor(getResources().getColor(R.color.gujrati_status_bar_color));
        } else{
            window.setStatusBarColor(getResources().getColor(R.color.common_status_bar_color));
        }
    }
}

    /**
     * Concatenates every line without line separators, which is harmless for JSON. If reading
     * fails, the text read so far is returned, and an empty string if nothing was read.
     */
    public static String readStream(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Ignores null or one-character input, so a failed fetch leaves the list unbuilt. Otherwise it
     * expects a top-level "videoDetail" object, turns it into a single model, replaces the whole
     * list with that one item and builds the list. With one item, both banner slots (5 and 15)
     * exceed the size, so no banners are inserted.
     */
    private void parseVideoDetailJson(String json) {
        try {
            if (json != null && json.length()> 1) {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject videoDetail = jsonObject.getJSONObject("videoDetail");
                CommonNewsModel model = new f_2().k(videoDetail.toString(), CommonNewsModel.class);
                newsItems.clear();
                newsItems.add(model);
                setupVideoList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the ATF_50 banner into the sticky layout outside the list; it relies on loadBannerAds
     * having filled bannerAds first.
     */
    private void loadAtfBanner() {
        if (bannerAds != null && bannerAds.containsKey("ATF_50"))
            com.weltavia.hindinews.adapter.VideoDetailAdapter.BannerAdViewHolder.loadBannerAd(bannerAds.get("ATF_50"), stickyAdsLayout, null, this, false);
    }
    /**
     * Takes child 0 of the RecyclerView, the first laid-out view, marks its holder current and
     * binds it, then records its position. It runs after a delay so that layout has produced
     * children; any failure is logged.
     */
    private void bindFirstVisibleItem() {
        try {

            RecyclerView.ViewHolder current = videoList.getChildViewHolder(videoList.getChildAt(0));

            setCurrentViewHolder(current);

            // Holders other than VideoDetailViewHolder are cast to NewsViewHolder; the size check
            // keeps positions past the list from being read.
            int holderPos = current.o();
            currentPosition = holderPos;

            if (holderPos < newsItems.size()) {
                if (current instanceof VideoDetailViewHolder) {
                    ((VideoDetailViewHolder) current).bindVideo((VideoDetailViewHolder) current,
                            newsItems.get(holderPos),
                            this,
                            holderPos,
                            headerView,
                            gridLayoutManager,
                            videoList);
                } else {
                    ((NewsViewHolder) current).bindNews((NewsViewHolder) current,
                            newsItems.get(holderPos),
                            this,
                            holderPos,
                            headerView,
                            gridLayoutManager);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException("ActivityVideoDetail2", e);
        }
    }

    /**
     * Same lookup and skip rule as setCurrentHolderAt, but it also updates currentPosition and
     * binds the story at that position. Passing force true rebinds even when the holder is already
     * current.
     */
    private void bindItemAt(int videoPosition, boolean force) {
        try {
            RecyclerView.ViewHolder viewHolder = videoList.findViewHolderForAdapterPosition(videoPosition);
            if (viewHolder != null) {
                int holderPos = viewHolder.o();
                if (WeltaViaApplication.getInstance() != null && WeltaViaApplication.getInstance().currentViewHolder != null) {
                    int cur = WeltaViaApplication.getInstance().currentViewHolder.o();
                    if (!force && cur == holderPos)
                        return;
                }
                setCurrentViewHolder(viewHolder);
                currentPosition = holderPos;

                if (holderPos < newsItems.size()) {
                    if (viewHolder instanceof VideoDetailViewHolder) {
                        ((VideoDetailViewHolder) viewHolder).bindVideo((VideoDetailViewHolder) viewHolder,
                                newsItems.get(holderPos),
                                this,
                                holderPos,
                                headerView,
                                gridLayoutManager,
                                videoList);
                    } else {
                        ((NewsViewHolder) viewHolder).bindNews((NewsViewHolder) viewHolder,
                                newsItems.get(holderPos),
                                this,
                                holderPos,
                                headerView,
                                gridLayoutManager);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException("ActivityVideoDetail2", e);
        }
    }


    /**
     * Must run before setContentView so the inflated views use the theme; onCreate calls it first.
     * Unlike the status-bar colors, Bengali has its own theme here.
     */
    private void applyLanguageTheme() {
        if ("English".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            setTheme(R.style.commonTheme);
        } else if ("Telugu".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Tamil".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Malayalam".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this)) || "Kannada".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            setTheme(R.style.tamilTelguTheme);
        } else if ("Marathi".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            setTheme(R.style.marathiTheme);
        } else if ("Bengali".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            setTheme(R.style.bengaliTheme);
        } else if ("Gujarati".equalsIgnoreCase(PrefUtils.getString("CURRENT_LANGUAGE", this))) {
            setTheme(R.style.gujratiTheme);
        } else {
            setTheme(R.style.commonTheme);
        }
    }


    /**
     * Sets up the app header
     */

    private void setupHeader(String headerTitle) {
        // The back icon is shown. The right close icon is wired to finish() but set to GONE, so it
        // cannot be tapped. A null title leaves the layout's text as it is; otherwise the title is
        // shown in upper case.
        View header = findViewById(R.id.included);
        WeltaViaTextView headerText = (WeltaViaTextView) header.findViewById(R.id.headerText);
        ImageView headerLeftMenu = (ImageView) header.findViewById(R.id.leftHeaderIcon);
        headerLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon_new));
        headerLeftMenu.setVisibility(View.VISIBLE);

        ImageView headerRightMenu = (ImageView) header.findViewById(R.id.rightHeaderIcon);
        headerRightMenu.setImageDrawable(getResources().getDrawable(R.drawable.close_black));
        headerRightMenu.setVisibility(View.GONE);
        headerRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (headerTitle != null) {
            headerText.setText(headerTitle.toUpperCase());
        }
    }


    /**
     * Video detail list integration
     */

    private void setupVideoList() {
        // Ads go in before the adapter is created so it sees them. Order matters: inserting at 5
        // first shifts later items, so index 15 already counts the first ad.
        insertBannerAd(newsItems,"ATF_250",5);
        insertBannerAd(newsItems,"BTF_1_250",15);
        gridLayoutManager = new CustomGridLayoutManager(this);
        VideoDetailAdapter videoDetailAdapter = new VideoDetailAdapter(newsItems, this, headerView,headerSeparator, gridLayoutManager, videoList);
        videoList.setHasFixedSize(true);
        videoList.setAdapter(videoDetailAdapter);
        videoList.setLayoutManager(gridLayoutManager);
        // Reads back the manager just set; the scroll listener and advanceToNextVideo use this
        // reference.
        recyclerLayoutManager = (CustomGridLayoutManager) videoList.getLayoutManager();
        // The 200 ms delay gives the RecyclerView time to lay out children before the first
        // visible item is bound.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    bindFirstVisibleItem();
               } catch (Exception e) {
                    ErrorLogger.logException("ActivityVideoDetail2", e);
                }
           }
       }, 200);

        try {
            CommonNewsModel commonNewsModel = newsItems.get(0);
            // When opened with the "brief" extra (case ignored), the first story's URL is stored
            // as a true flag in preferences; any failure, such as an empty list, is only printed.
            if ("brief".equalsIgnoreCase(briefFlag) && commonNewsModel.getStory_s3_url() != null) {
                PrefUtils.putBoolean(commonNewsModel.getStory_s3_url(), true, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is only logged; later focus changes reach audioFocusListener either way.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for play back
        if (audioManager != null && audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("ActivityVideoDetail2", "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
        }
    }



    /**
     * In fullscreen, back leaves fullscreen and keeps the screen open. Otherwise the activity
     * finishes, the singleton is told the screen closed, and the slide animation plays. If the
     * singleton is null, the press does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (WeltaViaApplication.getInstance() != null) {
             if (WeltaViaApplication.getInstance().isFullScreen) {
                WeltaViaApplication.getInstance().videoPlayer.setFullScreen(false);
                WeltaViaApplication.getInstance().videoPlayer.exitFullScreen();
                WeltaViaApplication.getInstance().isFullScreen = false;
            } else {
                    super.onBackPressed();
                    WeltaViaApplication.getInstance().onVideoScreenClosed();

                               overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
           }
         }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads orientation from the current resources rather than newConfig. Only on portrait is the
     * adapter's bound item reset and refreshed, followed by W2(true); a NullPointerException is
     * logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                VideoDetailAdapter videoAdapter = (VideoDetailAdapter) videoList.getAdapter();
                if (videoAdapter != null) {
                    videoAdapter.resetItem(videoAdapter.bindPosition);
                    videoAdapter.refreshItem(videoAdapter.bindPosition);
                    gridLayoutManager.W2(true);
                }
            } catch (NullPointerException ne) {
                ErrorLogger.logNullPointer("ActivityVideoDetail2",ne);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and status bar are set before setContentView so the first inflation picks them up.
        applyLanguageTheme();
        applyStatusBarColor();
        setContentView(R.layout.activity_video_detail);
        AppUtils.initScreen(this);

        requestAudioFocus();
        if (WeltaViaApplication.getInstance()!=null){
            // Clears the shared fullscreen flag so onBackPressed on this screen starts from the
            // non-fullscreen branch.
            WeltaViaApplication.getInstance().isFullScreen = false;
        }
        applyStatusBarColor();
        Intent intent = getIntent();
        newsItems = new ArrayList<>();
        referMedium = intent.getStringExtra("refferMedium");
        referOrigin = intent.getStringExtra("refferOrigin");
        // The referral extras are kept for sendPiStats; a missing index defaults to -1.
        referIndex = intent.getIntExtra("refferIndexing", -1);
        campaignId = intent.getStringExtra("campaignId");
        briefFlag = getIntent().getStringExtra("brief");
        headerView = findViewById(R.id.included);
        headerSeparator = findViewById(R.id.headerSeparator);

        // Keeps the display on while this window is visible, and locks the screen to portrait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new c.c.d.z.a_2<ArrayList<CommonNewsModel>>() {}.e();
        headerTitle = ConfigManager.getInstance().sectionTitle;
        // The configured section title is replaced by AppUtils.getSectionTitle() only when the
        // singleton's custom-title flag is on and its data is non-null.
        if (WeltaViaApplication.getInstance() != null && WeltaViaApplication.getInstance().useCustomTitle && WeltaViaApplication.getInstance().customTitleData != null) {
            headerTitle = AppUtils.getSectionTitle();
        }
        setupHeader(headerTitle);
        videoList = (RecyclerView) findViewById(R.id.videoDetailList);
        topTrcImage = (ImageView) findViewById(R.id.topTrcLayout);
        stickyAdsLayout = (LinearLayout) findViewById(R.id.stickyAdsView);
        currentPosition = getIntent().getIntExtra("position", 0);
        // Without a shared list, newsItems stays the empty list created above, and no adapter is
        // set.
        if (WeltaViaApplication.getInstance() != null && WeltaViaApplication.getInstance().videoNewsList != null) {
            newsItems = WeltaViaApplication.getInstance().videoNewsList;
        }
        // Must precede setupVideoList and loadAtfBanner, which both read bannerAds.
        loadBannerAds();
        if (newsItems != null && newsItems.size() > 0) {
            // An empty video URL means the first item needs its detail JSON; the list is then
            // built in the fetch's onPostExecute instead of here.
            if (TextUtils.isEmpty(newsItems.get(0).getVideourl())) {
                CommonNewsModel model = newsItems.get(0);
                new VideoDetailFetcher().execute(model.getStory_s3_url());
            }else{
                setupVideoList();
            }
        }
        // Runs on every scroll-state change. It shows the overlay's transparent image, hides the
        // overlay of the holder at visibleTopPosition, toggles topTrcImage, and makes that holder
        // current unless suppressed.
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                if(overlayView != null){
                    ImageView pImage = (ImageView)overlayView.findViewById(R.id.transprentImage);
                    if(pImage!=null)
                        pImage.setVisibility(View.VISIBLE);
                }
                int visibleTopPosition = recyclerLayoutManager.f2();
                RecyclerView.ViewHolder viewHolder = videoList.findViewHolderForLayoutPosition(visibleTopPosition);
                if (viewHolder != null && viewHolder instanceof VideoDetailViewHolder) {
                    VideoDetailViewHolder videoHolder = (VideoDetailViewHolder) viewHolder;
                    if (videoHolder.overlayLayout.getWindowVisibility() == View.VISIBLE)
                        videoHolder.overlayLayout.setVisibility(View.GONE);
                } else if (viewHolder != null && viewHolder instanceof NewsViewHolder) {
                    NewsViewHolder holder = (NewsViewHolder) viewHolder;
                    if (holder.overlayLayout.getWindowVisibility() == View.VISIBLE)
                        holder.overlayLayout.setVisibility(View.GONE);
                }
                // With 12 adapter items, when k2() returns 11, lastPosition is 12 and equals the
                // count, so topTrcImage is hidden; any other value shows it.
                int lastPosition = gridLayoutManager.k2()+1;
                if(recyclerView.getAdapter()!=null && recyclerView.getAdapter().getItemCount()==lastPosition){
                    topTrcImage.setVisibility(View.GONE);
                }else{
                    topTrcImage.setVisibility(View.VISIBLE);
                }
                // -1 means no position is available. While advanceToNextVideo's scroll is in
                // progress, the bind is skipped, so the same item is not bound twice.
                if(visibleTopPosition != -1 && !suppressScrollUpdate) {
                    currentPosition=visibleTopPosition;
                    bindItemAt(visibleTopPosition,false);
                }
            }
        });
        loadAtfBanner();

        StartupHelper.register(this,1);
    }






    /**
     * Audio focus is abandoned before the players are released.
     */
    @Override
    protected void onDestroy() {
        // The shared player is released and cleared so the next screen starts a new one. The
        // current holder reference is dropped so the finished activity's views are not kept alive.
        // Audio focus is given back and this screen's own player released.
        super.onDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        mediaPlayer.release();
        if (WeltaViaApplication.getInstance() != null) {
            if (WeltaViaApplication.getInstance().videoPlayer != null) {
                Log.d("ActivityVideo2-New","going to ondestroy ---- release");
                WeltaViaApplication.getInstance().videoPlayer.release();
                WeltaViaApplication.getInstance().videoPlayer = null;
            }
            WeltaViaApplication.getInstance().currentViewHolder = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared player may be null, for example after another screen's onDestroy cleared it,
        // hence the check.
        if (WeltaViaApplication.getInstance()!=null && WeltaViaApplication.getInstance().videoPlayer != null) {
            Log.d("ActivityVideo2-New","going to onPause ---- pause");
            WeltaViaApplication.getInstance().videoPlayer.pause();
         }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (WeltaViaApplication.getInstance()!=null && WeltaViaApplication.getInstance().videoPlayer != null) {
            Log.d("ActivityVideo2-New","going to play");
            // Resumes the shared player with play(true), undoing the pause from onPause or onStop.
            WeltaViaApplication.getInstance().videoPlayer.play(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses again on stop, so the player stays paused when the screen is hidden without a
        // pause already in effect.
        if (WeltaViaApplication.getInstance()!=null && WeltaViaApplication.getInstance().videoPlayer != null) {
            Log.d("ActivityVideo2-New","going to onStart ----pause");
            WeltaViaApplication.getInstance().videoPlayer.pause();

        }
    }

    /**
     * Only makes sure activityHelper exists, creating it if it is null.
     */
    public void ensureHelper(String screenTitle,String contentType) {
        if(activityHelper==null)
            activityHelper = new BaseActivity();
    }

    /**
     * The screen name is built from "Video Detail:" plus the title: title "Sports" with type
     * "video" gives buildScreenName("Video Detail:Sports", "video", "").
     */
    public void trackVideoEvent(String screenTitle,String contentType) {
        if(activityHelper==null)
            activityHelper = new BaseActivity();
        activityHelper.trackScreenView(AppUtils.buildScreenName("Video Detail:" + screenTitle, contentType,""));
    }
    /**
     * Sends the given type together with the referral values captured in onCreate, so it is
     * meaningful only after onCreate has run.
     */
    public void sendPiStats(String type) {
        AnalyticsIntentHelper.sendScreenEvent(type,referOrigin, referMedium,referIndex,campaignId);
    }

    /**
     * Click handler for a back view. It calls the superclass back handling directly, so it
     * finishes even in fullscreen, unlike onBackPressed. The close callback and animation run only
     * if the singleton exists.
     */
    public void performBackAction(View view){
        try {
            super.onBackPressed();
            if (WeltaViaApplication.getInstance() != null) {
                WeltaViaApplication.getInstance().onVideoScreenClosed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }




    /**
     * Builds a fresh map keyed by ad type from the story-page ad config, copying each entry and
     * stamping the copy with System.nanoTime(). A later entry with the same type replaces an
     * earlier one. Every branch leaves bannerAds as a non-null map, empty when there is no config.
     */
    public void loadBannerAds(){
        if(WeltaViaApplication.getInstance()!=null && WeltaViaApplication.getInstance().adsConfig!=null) {
            ArrayList<HomeBannerAdsModel>  homeBannerAdsModels= WeltaViaApplication.getInstance().adsConfig.getStoryPageAds();
            if(homeBannerAdsModels!=null && homeBannerAdsModels.size() > 0){
                bannerAds = new HashMap<>();
                for (HomeBannerAdsModel entry:homeBannerAdsModels) {
                    HomeBannerAdsModel bannerAdsCopy = new HomeBannerAdsModel();
                    bannerAdsCopy.setAdsid(entry.getAdsid());
                    bannerAdsCopy.setAdsType(entry.getAdsType());
                    bannerAdsCopy.setShowAds(entry.isShowAds());
                    bannerAdsCopy.setAdsPosition(entry.getAdsPosition());
                    bannerAdsCopy.setAdsHeight(entry.getAdsHeight());
                    bannerAdsCopy.setAdsWidth(entry.getAdsWidth());
                    bannerAdsCopy.setFulid(entry.isFulid());
                    bannerAdsCopy.setShowAds(entry.isShowAds());
                    bannerAdsCopy.setNanoTime(System.nanoTime());
                    bannerAdsCopy.setSectionName(entry.getSectionName());
                    bannerAds.put(entry.getAdsType(), bannerAdsCopy);
                }
            }else{
                bannerAds = new HashMap<>();
            }
        }else{
            bannerAds = new HashMap<>();
        }
    }
    /**
     * Only shows a short toast when no network is available; it does not stop or retry anything.
     */
    public void checkInternetConnection(){
        if(!AppUtils.isNetworkAvailable(this)){
            Toast.makeText(this, "Internet connection not available", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Moves to the next item. First it increments currentPosition and marks that holder current
     * with force, which stops the previous video. One second later it raises suppressScrollUpdate,
     * smooth-scrolls to the position and force-binds it. The flag is cleared one second after
     * that. Example: from position 3, the holder at 4 becomes current at 0 ms, the scroll and bind
     * happen at 1000 ms, and the flag clears at 2000 ms.
     */
    public void advanceToNextVideo() {
        setCurrentHolderAt(++currentPosition,true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               // Ignore scroll callbacks while scrolling programmatically
               suppressScrollUpdate = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        suppressScrollUpdate = false;
                    }
                }, 1000);
                recyclerLayoutManager.smoothScrollToPosition(videoList, new RecyclerView.State(), currentPosition);
                // Forced, so the bind happens even though setCurrentHolderAt already made this
                // holder current.
                bindItemAt(currentPosition,true);
            }
        }, 1000);
    }


    /**
     * Stops the previous current holder's video before storing the new one: a
     * VideoDetailViewHolder or NewsViewHolder is stopped, and a banner ad holder is left alone.
     * Passing the same holder again still stops it before storing it. With no application
     * instance, nothing is recorded.
     */
    public void setCurrentViewHolder(RecyclerView.ViewHolder vh) {
        if (WeltaViaApplication.getInstance() != null) {
            if (WeltaViaApplication.getInstance().currentViewHolder != null) {
                if (WeltaViaApplication.getInstance().currentViewHolder instanceof VideoDetailViewHolder)
                    ((VideoDetailViewHolder) WeltaViaApplication.getInstance().currentViewHolder).stopVideo();
                else if (!(WeltaViaApplication.getInstance().currentViewHolder instanceof VideoDetailAdapter.BannerAdViewHolder))
                    ((NewsViewHolder) WeltaViaApplication.getInstance().currentViewHolder).stopVideo();
            }
            WeltaViaApplication.getInstance().currentViewHolder = vh;
        }

    }



    /**
     * Fetches the story URL passed to execute() on a background thread. The connection is wrapped
     * for Firebase performance monitoring and HTTP caching is turned off. Any status other than
     * 200, and any exception, yields null. onPostExecute runs on the main thread and hands the
     * result to parseVideoDetailJson.
     */
    class VideoDetailFetcher extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setUseCaches(false);
                urlConnection.connect();
                int status = urlConnection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    String resultPi = readStream(urlConnection.getInputStream());
                    // The connection is disconnected on every path: success, non-200 status and
                    // exception.
                    urlConnection.disconnect();
                    return resultPi;
                } else {
                    urlConnection.disconnect();
                    return null;
                }
            } catch (Exception e) {
                Log.e("piStatsScreenTracker=", e.toString());
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            parseVideoDetailJson(result);
        }
    }


}
