/*
 * Settings screen that turns row taps and toggle changes into navigation, preference writes and
 * analytics events. onCreateView inflates the layout, and initView wires the rows to onClick and
 * both toggles to onCheckedChanged after seeding the toggles from PreferenceHelper. Web-page rows
 * open SettingsActivity with a title and a configured URL, while other rows swap fragments, start
 * activities or show dialogs. Turning read-offline off, or building the view while it is off, runs
 * a cache purge: clearCacheData issues one news-list request per saved offline category, and
 * onResponse and onErrorResponse share counters so that checkForDownloadComplete can drop the list
 * URLs from the Volley cache once every request has answered.
 */
package com.telrirex.news.settings.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.NavigationItem;
import com.telrirex.news.common.dto.NewsItem;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.ui.RatingAppDialogFragment;
import com.telrirex.news.common.ui.ReadOfflineActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.UrlUtils;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.home.ui.HomeCustomizationFragment;
import com.telrirex.news.storage.FavoriteHelper;
import com.telrirex.news.stories.NewsConnectionManager;
import com.telrirex.news.stories.dto.News;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click, toggle, Volley response and Volley error listener, so the
 * news-list requests fired from clearCacheData report back to this same instance and its counters.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, Constants.BundleKeys,CompoundButton.OnCheckedChangeListener,Response.Listener<News>,Response.ErrorListener
{

    private TextView mTxtLogin;
    private LinearLayout mLinearOfflineCategory;
    /**
     * List URLs requested by clearCacheData. This list is never cleared during the fragment's
     * lifetime, so each finished purge removes every URL added so far, not only the latest ones.
     */
    private ArrayList<String> mCacheCategoryList=new ArrayList<>();
    /**
     * Counts answered requests, successes and errors alike, across all purges run by this fragment
     * instance. It is compared with totalItem.
     */
    private int mDownloadedItemCount=0;
    /**
     * Number of requests issued by clearCacheData. It is cumulative like mDownloadedItemCount, so
     * the two stay comparable over repeated purges.
     */
    private int totalItem=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        view.findViewById(R.id.linear_notification_hub).setOnClickListener(this);
        view.findViewById(R.id.linear_manage_notification).setOnClickListener(this);
        view.findViewById(R.id.linear_notification_jingle).setOnClickListener(this);
        view.findViewById(R.id.linear_read_offline_category).setOnClickListener(this);
        view.findViewById(R.id.txt_customize_home).setOnClickListener(this);
        view.findViewById(R.id.txt_share_app).setOnClickListener(this);
        view.findViewById(R.id.txt_help).setOnClickListener(this);
        view.findViewById(R.id.txt_rate_app).setOnClickListener(this);
        view.findViewById(R.id.txt_feedback).setOnClickListener(this);
        view.findViewById(R.id.txt_private_policy).setOnClickListener(this);
        view.findViewById(R.id.txt_terms_condition).setOnClickListener(this);
        view.findViewById(R.id.txt_about_us).setOnClickListener(this);
        mTxtLogin = (TextView) view.findViewById(R.id.txt_login);
        mTxtLogin.setOnClickListener(this);
        // The same row is both a click target and the container whose visibility follows the
        // read-offline toggle.
        mLinearOfflineCategory = (LinearLayout) view.findViewById(R.id.linear_read_offline_category);

        ToggleButton toggleNightMode = (ToggleButton) view.findViewById(R.id.toggle_night_mode);
        ToggleButton toggleReadOffline = (ToggleButton) view.findViewById(R.id.toggle_read_offline);

        // Toggles are seeded before the listener is attached, so restoring the saved state fires
        // no toast, preference write or analytics event.
        toggleNightMode.setChecked(PreferenceHelper.getInstance(getActivity()).isNightModeEnable());
        toggleReadOffline.setChecked(PreferenceHelper.getInstance(getActivity()).isOfflineCachingEnable());
        // When caching is off, this hides the category row and also runs clearCacheData, so
        // opening the screen with caching off issues the purge requests.
        checkOfflineCategoryEnable(PreferenceHelper.getInstance(getActivity()).isOfflineCachingEnable());
        toggleNightMode.setOnCheckedChangeListener(this);
        toggleReadOffline.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. An empty or missing title leaves the action bar
        // title unchanged.
        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            mActionBarListener.setActionBarTitle(getArguments().getString("title"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a screen that replaced this one, the title is this screen's again.
        mActionBarListener.setActionBarTitle(getArguments().getString("title"));

        // Only a non-empty access token switches the row to the logout label followed by the
        // stored email in parentheses. With no token the text is left untouched here; the logout
        // handler resets it instead.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(getContext()).getLoginUserAccessToken())) {
            mTxtLogin.setText(getResources().getString(R.string.logout_text) + " (" + PreferenceHelper.getInstance(getContext()).getLoginUserEmailId() + ")");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_customize_home:
                showCustomizeHome();
                break;

            case R.id.linear_manage_notification:
                manageNotification();
                break;

            case R.id.linear_notification_hub:
                showNotificationHub();
                break;

            case R.id.txt_login:
                // A stored token makes the row act as logout behind a confirmation dialog. Without
                // one it opens LoginActivity.
                if(!TextUtils.isEmpty(PreferenceHelper.getInstance(getContext()).getLoginUserAccessToken())) {
                    Utility.displayAlertDialogWithTwoBtn(getContext(), getString(R.string.app_name), getString(R.string.logout_message),
                            android.R.string.ok, android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    HashMap<String,String> actionPropertiesMap=new HashMap<String, String>();
                                    // On logout, the Login event is sent with blank channel and
                                    // email properties.
                                    actionPropertiesMap.put("channel","");
                                    actionPropertiesMap.put("emailId","");
                                    CleverTapAnalyticsHelper.trackEvent(getActivity(),"Login",actionPropertiesMap);

                                    // The label is reset here because onResume only rewrites it
                                    // while a token exists.
                                    Utility.clearLoginUserAccessToken(getContext());
                                    mTxtLogin.setText(getResources().getString(R.string.login_text));
                                    FavoriteHelper.getInstance().clearSuggestedTopicsTable();


                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                }else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }

                break;

            case R.id.linear_read_offline_category:
                startActivity(new Intent(getActivity(), ReadOfflineActivity.class));
                break;

            case R.id.txt_share_app:
                shareApp();
                break;
            case R.id.txt_rate_app:
                rateApp();
                break;
            case R.id.txt_help:
                help();
                break;
            case R.id.txt_feedback:
                showFeedBackDialog();
                break;
            case R.id.txt_private_policy:
                privatePolicy();
                break;
            case R.id.txt_terms_condition:
                termsAndCondition();
                break;
            case R.id.txt_about_us:
                aboutUs();
                break;

        }
    }

    /**
     * Builds a NewsItem carrying only the app's share title, the share link and the settings
     * section name, then hands it to the host's share flow. The cast requires the hosting activity
     * to be a BaseActivity.
     */
    private void shareApp() {
        NewsItem item = new NewsItem();
        item.title = getResources().getString(R.string.share_app_title);
        item.shareLink = getResources().getString(R.string.share_app_url);
        item.sectionName = getResources().getString(R.string.setting_page);
        ((BaseActivity) getActivity()).onShareClick(item);

    }

    private void rateApp() {
        FragmentHelper.showDialogFragment(getActivity().getSupportFragmentManager(), new RatingAppDialogFragment(), "rate_app");
    }

    /**
     * Each web-page row follows one pattern: a settingsChanged event keyed by the row, a page
     * view, then SettingsActivity with "title" and "web_url" extras that it forwards as arguments
     * to its web-page fragment.
     */
    private void privatePolicy() {

        HashMap<String,String> map=new HashMap<>();
        map.put("privacy","privacy");
        CleverTapAnalyticsHelper.trackEvent(getActivity(),"settingsChanged",map);

        AnalyticsTrackingHelper.trackPageView(getActivity(),"Privacy_Policy");

        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("title",getString(R.string.privacy_policy));

        intent.putExtra("web_url",ConfigManager.getInstance().getConfiguration().customAPI.privacyPolicyUrl);
        startActivity(intent);
    }

    private void termsAndCondition() {
        HashMap<String,String> map=new HashMap<>();
        map.put("termsAndCondition","termsAndCondition");
        CleverTapAnalyticsHelper.trackEvent(getActivity(), "settingsChanged", map);

        AnalyticsTrackingHelper.trackPageView(getActivity(),"Terms_And_Conditions");

        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("title",getString(R.string.terms_and_condition));
        intent.putExtra("web_url",ConfigManager.getInstance().getConfiguration().customAPI.termsAndConditionUrl);
        startActivity(intent);
    }

    private void aboutUs() {
        HashMap<String,String> map=new HashMap<>();
        map.put("AboutUs","AboutUs");
        CleverTapAnalyticsHelper.trackEvent(getActivity(),"settingsChanged",map);

        AnalyticsTrackingHelper.trackPageView(getActivity(),"About_Us");

        Intent intent = new Intent(getActivity(),  SettingsActivity.class);
        intent.putExtra("title",getString(R.string.about_us));
        intent.putExtra("web_url",ConfigManager.getInstance().getConfiguration().customAPI.aboutUsUrl );
        startActivity(intent);
    }

    /**
     * Same pattern as privatePolicy, but no page-view event is tracked.
     */
    private void help() {
        HashMap<String,String> map=new HashMap<>();
        map.put("help","help");
        CleverTapAnalyticsHelper.trackEvent(getActivity(),"settingsChanged",map);

        Intent intent = new Intent(getActivity(),  SettingsActivity.class);
        intent.putExtra("title",getString(R.string.help));
        intent.putExtra("web_url", ConfigManager.getInstance().getConfiguration().customAPI.helpUrl);
        startActivity(intent);
    }

    private void showFeedBackDialog() {
        DialogFragment fragment = new FeedbackDialogFragment();
        try {
            fragment.show(getActivity().getSupportFragmentManager(), " splash_dialog");
        } catch (IllegalStateException e) {
            // dialog can't be shown after the state has been saved
        }
    }

    private void showCustomizeHome() {

        // Swaps into the activity's fragment_container in place of this fragment. When this
        // fragment is shown again, onResume restores the title.
        FragmentHelper.replaceAndAddFragment(getActivity(), new HomeCustomizationFragment(), R.id.fragment_container);

    }

    private void showNotificationHub() {
        Fragment fragment = new NotificationHubFragment();
        if (fragment != null) {
            FragmentHelper.replaceAndAddFragment(getActivity(), fragment, R.id.fragment_container);
        }
    }

    private void manageNotification() {
        Intent notificationIntent = new Intent(getActivity(), ManageNotificationActivity.class);
        startActivity(notificationIntent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String message;
        switch (buttonView.getId()){
            case R.id.toggle_night_mode:

                if(isChecked){
                    message = getString(R.string.night_mode_on);
                }else{
                    message = getString(R.string.night_mode_off);
                }

                Utility.showToast(getContext(),message);
                PreferenceHelper.getInstance(getActivity()).setNightModeEnable(isChecked);

                String stateLoc = (isChecked ? getString(R.string.on) : getString(R.string.off));
                HashMap<String,String> map=new HashMap<>();
                map.put("nightMode",stateLoc);
                CleverTapAnalyticsHelper.trackEvent(getActivity(),"settingsChanged",map);


                break;
            case R.id.toggle_read_offline:

                if(isChecked){
                    message = getString(R.string.read_offline_on);
                }else{
                    message = getString(R.string.read_offline_off);
                }

                Utility.showToast(getContext(),message);
                PreferenceHelper.getInstance(getActivity()).setOfflineCachingEnable(isChecked);

                //here we manage the visibility of the category list
                checkOfflineCategoryEnable(isChecked);

                String state = (isChecked ? getString(R.string.on) : getString(R.string.off));
                HashMap<String,String> actionPropertyMap=new HashMap<>();
                actionPropertyMap.put("readOffline",state);
                CleverTapAnalyticsHelper.trackEvent(getActivity(),"settingsChanged",actionPropertyMap);

                break;
        }
    }

    /**
     * Enabling only shows the category row. Disabling hides it and also purges the cached data for
     * the chosen categories.
     */
    private void checkOfflineCategoryEnable(boolean isChecked) {
        if(isChecked){
            mLinearOfflineCategory.setVisibility(View.VISIBLE);
        }else{
            mLinearOfflineCategory.setVisibility(View.GONE);
            clearCacheData();
        }
    }

    /**
     * The saved offline categories are a comma-separated list of titles, and the split regex trims
     * spaces around the commas, so "World , Sports" yields World and Sports. A navigation item is
     * added once for each entry its title matches case-insensitively, so a title listed twice is
     * requested twice.
     */
    private void clearCacheData() {
        List<NavigationItem> selectedItemList = new ArrayList<NavigationItem>();
        List<NavigationItem> list=ConfigManager.getInstance().getNavigationItems();
        List<String> selectedItems = Arrays.asList(PreferenceHelper.getInstance(getContext()).getOfflineCategoryItem().split("\\s*,\\s*"));
        for (NavigationItem navigationItem : list) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (navigationItem.title.equalsIgnoreCase(selectedItems.get(i))) {
                    selectedItemList.add(navigationItem);
                }
            }
        }

        //fetch each selected category's news list (its first child section if it has children) so the cached entries can be removed once done
        if (selectedItemList != null && selectedItemList.size() > 0) {
            // A category with children is fetched through the first child's section URL, and one
            // without children through its own. totalItem grows by one per request, matching the
            // single completion each request reports through onResponse or onErrorResponse.
            for (int i = 0; i < selectedItemList.size(); i++) {
                if (selectedItemList.get(i).children != null && selectedItemList.get(i).children.size() > 0) {
                    totalItem++;
                    String url=UrlUtils.getNewsFinalUrl(selectedItemList.get(i).children.get(0).sectionPageURL, 0);
                    NewsConnectionManager.downloadNewsList(getContext(), url, this, this, "", Request.Priority.LOW, false);
                    Utility.Log("section url is",url);
                    // Only the list URL is remembered here. Article detail URLs are removed as
                    // each list response arrives.
                    mCacheCategoryList.add(url);
                } else {
                    totalItem++;
                    String url=UrlUtils.getNewsFinalUrl(selectedItemList.get(i).sectionPageURL, 0);
                    NewsConnectionManager.downloadNewsList(getContext(), url, this, this, "", Request.Priority.LOW, false);
                    Utility.Log("section url is",url);
                    mCacheCategoryList.add(url);
                }

            }
        }
        // The saved selection is cleared right after the requests are queued, whatever their
        // outcome, so re-enabling read-offline starts with no categories.
        PreferenceHelper.getInstance(getContext()).setOfflineCategoryItem("");

    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // A failure counts as a completion too, so one failed category still lets the purge
        // finish.
        checkForDownloadComplete();

    }

    @Override
    public void onResponse(News response) {
        // For each article, the detail URL template's @newsID placeholder is replaced by that
        // article's id, e.g. id 42 turns ".../@newsID" into ".../42", and that key is dropped from
        // the Volley cache. A null or empty response only advances the counter.
        if(response!=null&& response.news != null && response.news.size() > 0) {
            for(int i=0;i<response.news.size();i++){
                String url= ConfigManager.getInstance().getConfiguration().customAPI.articleDetailPageUrl;
                url=url.replace("@newsID",String.valueOf(response.news.get(i).newsID));
                Utility.Log("detail page url is",url);
                VolleyHelper.getInstance(getContext()).mRequestQueue.getCache().remove(url);
            }
        }
        checkForDownloadComplete();
    }

    /**
     * Example: two categories give totalItem 2. The first answer makes the count 1 and removes
     * nothing; the second makes it 2 and removes both list URLs. Because the counters are
     * cumulative, a later purge of one category finishes at count 3 against total 3.
     */
    private void checkForDownloadComplete() {
        ++mDownloadedItemCount;
        Utility.Log("number of items downloaded",""+mDownloadedItemCount);
        if (mDownloadedItemCount >= totalItem) {
            for(String cacheKey:mCacheCategoryList) {
                VolleyHelper.getInstance(getContext()).mRequestQueue.getCache().remove(cacheKey);
            }
        }
    }
}
