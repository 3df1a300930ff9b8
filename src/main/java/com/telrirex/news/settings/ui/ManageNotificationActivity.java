/*
 * Shows and edits push-notification settings: a master push toggle, a do-not-disturb toggle with
 * from/to times, and a checkable list of news categories. Settings are kept in PreferenceHelper
 * and mirrored to the CleverTap profile through CleverTapAnalyticsHelper. The category list is
 * rebuilt from the CleverTap profile values "categories" and "notification_category". Category
 * taps collect pending additions and removals, which are sent to CleverTap when Done is tapped or
 * the master toggle changes. Registration with the push server supplies an access key that later
 * subscribe and unsubscribe requests send as a header.
 */
package com.telrirex.news.settings.ui;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.gcm.GcmRegistrationIntentService;
import com.telrirex.news.gcm.RegistrationConnectionManager;
import com.telrirex.news.gcm.dto.RegistrationResponse;
import com.telrirex.news.gcm.dto.SubscriptionRequest;
import com.telrirex.news.settings.dto.NotificationNodes;
import com.telrirex.news.settings.dto.NotificationSubscribedNodes;
import com.telrirex.news.settings.ui.adapter.NotificationCategoryListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used to provide the UI to perform GCM operations
 */
public class ManageNotificationActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, GcmRegistrationIntentService.NotificationRegistrationListener,
        RegistrationConnectionManager.NotificationListener {

    private TextView mFromTime;

    private TextView mToTime;

    private ToggleButton mNotificationToggleBtn;

    private ToggleButton mDoNotDistbToggleBtn;

    private ListView mNotificationCategoryListView;

    private View mTimepickerContainer;

    private View mNotificationCategoryContainer;

    private View mNotificationContainer;

    private View mDontDistbContainer;

    /**
     * Starting hour for the time picker, loaded from preferences just before showTimePickerdialog
     * opens; mMinute works the same way.
     */
    private int mHour;

    private int mMinute;

    /**
     * Set when a do-not-disturb time is picked; both callbacks in updateDoDTime clear it.
     */
    private boolean mIsDoDTimeChanged;

    /**
     * onItemClick maps a row position to a category name through allAvailableNodes;
     * userSubscribedNodes is the set of names that were checked at the last list build.
     */
    private NotificationSubscribedNodes mCategoryNodes;

    /**
     * Names of the currently checked categories; rebuilt by setNotificationCategoryAdapter, edited
     * by onItemClick, and sent to CleverTap as the subscribed set.
     */
    private ArrayList<String> mNotificationCategory;

    private static final String MANAGE_NOTIFICATION_TAG = "manage_notification";

    /**
     * Set by a successful registration callback and sent as the Access-Key header; it stays null
     * until one succeeds.
     */
    private String mAccessKey;

    private ProgressBar mProgressBar;

    private TextView mDoneTextView;

    /**
     * Categories checked since the last server response; onItemClick moves a name out of
     * mUnSubscribingList when it is checked again.
     */
    private List<String> mSubscribingList = new ArrayList<String>();

    private List<String> mUnSubscribingList = new ArrayList<String>();

    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setLayout(R.layout.activity_manage_notification);
        initView();
    }

    /**
     * Method used to initialize the views
     */
    private void initView() {
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        mFromTime = (TextView) findViewById(R.id.from_time);
        mToTime = (TextView) findViewById(R.id.to_time);
        mNotificationToggleBtn = (ToggleButton) findViewById(R.id.notification);
        mDoNotDistbToggleBtn = (ToggleButton) findViewById(R.id.do_not_disturb);
        mNotificationCategoryListView = (ListView) findViewById(R.id.notification_categories_listview);
        mDoneTextView = (TextView) findViewById(R.id.done_view);
        mTimepickerContainer = findViewById(R.id.time_picker_container);
        mNotificationCategoryContainer = findViewById(R.id.notification_category_container);
        mNotificationContainer = findViewById(R.id.notification_container);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        Utility.setToolbarColor(mToolBar);
        mDontDistbContainer = findViewById(R.id.dont_disturb_container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mToolBar.setTitle(getString(R.string.manage_notification_title));
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after all views are found, because it wires listeners onto them and sets their
        // visibility.
        initListener();
        mFromTime.setText(CleverTapAnalyticsHelper.getDoDFromTime(this));
        mToTime.setText(CleverTapAnalyticsHelper.getDoDToTime(this));
        // Builds the category list now, so it shows before any registration or server call
        // finishes.
        setNotificationCategoryAdapter();
    }

    /**
     * Method used to initialize the listeners
     */
    private void initListener() {
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        // Restores the stored toggle states before the listeners are attached, so restoring them
        // does not run onCheckedChanged, which would write preferences and upload to CleverTap.
        mNotificationToggleBtn.setChecked(helper.isGcmEnabled());
        mDoNotDistbToggleBtn.setChecked(helper.isDoNotDisturbEnabled());
        mNotificationToggleBtn.setOnCheckedChangeListener(this);
        mDoNotDistbToggleBtn.setOnCheckedChangeListener(this);
        mNotificationCategoryListView.setOnItemClickListener(this);
        mFromTime.setOnClickListener(this);
        mToTime.setOnClickListener(this);
        mDoneTextView.setOnClickListener(this);
        mNotificationContainer.setOnClickListener(this);
        mDontDistbContainer.setOnClickListener(this);
        // When push is off, categories, the do-not-disturb row and the time pickers are all
        // hidden; when it is on, only the category container is forced visible.
        if (!CleverTapAnalyticsHelper.isPushNotificationEnabled(this)) {
            mNotificationCategoryContainer.setVisibility(View.GONE);
            mDontDistbContainer.setVisibility(View.GONE);
            mTimepickerContainer.setVisibility(View.GONE);
        } else {
            mNotificationCategoryContainer.setVisibility(View.VISIBLE);
        }
        // The time pickers are hidden whenever do-not-disturb is off, even when push is on.
        if (!CleverTapAnalyticsHelper.isDoNotDisturbEnabled(this)) {
            mTimepickerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Method used register to the GCM
     */
    private void registerToGcm() {
        // Requires Play Services and the stored opt-in. With no stored registration id it starts
        // the registration service; otherwise it re-sends the id with this activity as listener,
        // so onSuccess or onFailure handles the result.
        if (Utility.checkPlayServices(this)) {
            PreferenceHelper helper = PreferenceHelper.getInstance(this);
            if (helper.isGcmEnabled()) {
                // Show the notification categories if the user has opted in
                mNotificationCategoryContainer.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                String regId = Utility.getGcmRegistrationId(this);
                if (regId.isEmpty()) {
                    Intent intent = new Intent(this, GcmRegistrationIntentService.class);
                    startService(intent);
                } else {
                    GcmRegistrationIntentService.sendRegistrationToServer(this, regId, this);
                }
            }
        }
    }

    /**
     * Perform the action according to the view id which is clicked
     */
    @Override
    public void onClick(View view) {
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        switch (view.getId()) {
            case R.id.done_view:
                // Sends the current checked set and a copy of the pending removals, so the list
                // passed on is a snapshot unaffected by later edits to mUnSubscribingList.
                sendCleverTapAnalyticsData(mNotificationCategory, new ArrayList<String>(mUnSubscribingList));
                mDoneTextView.setVisibility(View.GONE);
                break;
            case R.id.notification_container:
                // Tapping the whole row flips the toggle, which runs onCheckedChanged exactly as a
                // direct tap would.
                mNotificationToggleBtn.setChecked(!mNotificationToggleBtn.isChecked());
                break;
            case R.id.dont_disturb_container:
                mDoNotDistbToggleBtn.setChecked(!mDoNotDistbToggleBtn.isChecked());
                break;
            case R.id.from_time:
                // Seeds the picker with the stored from-time; showTimePickerdialog reads mHour and
                // mMinute.
                mHour = helper.getFromHour();
                mMinute = helper.getFromMinute();
                showTimePickerdialog(R.id.from_time);
                break;
            case R.id.to_time:
                mHour = helper.getToHour();
                mMinute = helper.getToMinute();
                showTimePickerdialog(R.id.to_time);
                break;

        }
    }

    /**
     * Method used to update the do not disturb time
     */
    private void updateDoDTime() {
        // Needs both network and Play Services. With no registration id it only starts the
        // service, so mIsDoDTimeChanged stays set; otherwise it re-sends the id, and either
        // callback clears the flag.
        if (Network.isAvailable(this) && Utility.checkPlayServices(this)) {
            String regId = Utility.getGcmRegistrationId(this);
            if (regId.isEmpty()) {
                Intent intent = new Intent(ManageNotificationActivity.this,
                        GcmRegistrationIntentService.class);
                startService(intent);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                GcmRegistrationIntentService.sendRegistrationToServer(this, regId,
                        new GcmRegistrationIntentService.NotificationRegistrationListener() {
                            @Override
                            public void onSuccess(String accessKey) {
                                mIsDoDTimeChanged = false;
                                mAccessKey = accessKey;
                                // A successful registration stores the new key and rebuilds the
                                // category list.
                                setNotificationCategoryAdapter();
                            }

                            @Override
                            public void onFailure() {
                                mIsDoDTimeChanged = false;
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    private void subscribeToNotification(String regId, String subscribParam, List<String> nodes) {
        subscriptionToServer(regId, subscribParam, nodes, getString(R.string.category_subscribing));
    }

    private void unSubscribeToNotification(String regId, String unSubscribParam, List<String> nodes) {
        // Compares counts only: if the user had 3 subscribed categories when the list was built
        // and 3 are being removed, the flag becomes true; removing 2 sets it false.
        if (mCategoryNodes.userSubscribedNodes.size() == nodes.size()) {
            PreferenceHelper.getInstance(this).setAllUnsubscribedByUser(true);
        } else {
            PreferenceHelper.getInstance(this).setAllUnsubscribedByUser(false);
        }
        subscriptionToServer(regId, unSubscribParam, nodes, getString(R.string.category_un_subscribing));
    }

    /**
     * Method used to subscribe or unsubscribe to the particular notification
     */
    private void subscriptionToServer(String regId, String param, List<String> nodes, String msg) {
        // The parameter is appended to the base URL with no separator, so it must carry any path
        // separator itself.
        String url = getString(R.string.push_server_dev_url);
        url = url + param;
        mProgressBar.setVisibility(View.VISIBLE);
        SubscriptionRequest requestObj = new SubscriptionRequest();
        requestObj.regId = regId;
        requestObj.nodes = nodes;
        Map<String, String> header = new HashMap<String, String>();
        // Carries whatever key the last registration success stored.
        header.put("Access-Key", mAccessKey);
        RegistrationConnectionManager.subScribeOrUnSubscribeToNode(this, url,
                regId, header, requestObj, new Response.Listener<RegistrationResponse>() {
                    @Override
                    public void onResponse(RegistrationResponse response) {
                        // Both the success and error callbacks drop the pending lists, hide Done
                        // and stop the progress bar, so a failed request also discards the pending
                        // changes.
                        String status = response.status;
                        mSubscribingList.clear();
                        mUnSubscribingList.clear();
                        mDoneTextView.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSubscribingList.clear();
                        mUnSubscribingList.clear();
                        mDoneTextView.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, MANAGE_NOTIFICATION_TAG);
    }

    /**
     * Method used to show the time picker dialog
     */
    private void showTimePickerdialog(final int id) {
        // The id chooses which field is updated. The dialog is in 24-hour mode and starts at
        // mHour:mMinute. Picking 7 and 5 stores hour 7, minute 5 and the text "07:05", shows Done
        // and marks the time as changed.
        TimePickerDialog timepickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                PreferenceHelper helper = PreferenceHelper.getInstance(ManageNotificationActivity.this);
                mDoneTextView.setVisibility(View.VISIBLE);
                switch (id) {
                    case R.id.from_time:
                        mFromTime.setText(String.format("%02d:%02d", hour, minute));
                        helper.setFromHour(hour);
                        helper.setFromMinute(minute);
                        helper.setDoDFromTime(String.format("%02d:%02d", hour, minute));
                        mIsDoDTimeChanged = true;
                        break;
                    case R.id.to_time:
                        mToTime.setText(String.format("%02d:%02d", hour, minute));
                        helper.setToHour(hour);
                        helper.setToMinute(minute);
                        helper.setDoDToTime(String.format("%02d:%02d", hour, minute));
                        mIsDoDTimeChanged = true;
                        break;
                }
            }
        }, mHour, mMinute, true);
        timepickerDialog.setTitle("Select Time");
        timepickerDialog.show();
    }

    /**
     * Perform action on check changed listener
     */
    @Override
    public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        switch (toggleButton.getId()) {
            case R.id.notification:
                // Offline the change is refused before anything is stored or shown.
                if (!Network.isAvailable(this)) {
                    enableOrDisableNotification(isChecked, toggleButton);
                    break;
                }
                // Turning push off hides everything below it; turning it on shows categories and
                // the do-not-disturb row.
                if (!isChecked) {
                    mNotificationCategoryContainer.setVisibility(View.GONE);
                    mDontDistbContainer.setVisibility(View.GONE);
                    mTimepickerContainer.setVisibility(View.GONE);
                } else {
                    mNotificationCategoryContainer.setVisibility(View.VISIBLE);
                    mDontDistbContainer.setVisibility(View.VISIBLE);
                }
                // The time pickers return only if do-not-disturb was already enabled, and they are
                // refreshed with the stored times.
                if (helper.isDoNotDisturbEnabled() && isChecked) {
                    mTimepickerContainer.setVisibility(View.VISIBLE);
                    mFromTime.setText(helper.getDoDFromTime());
                    mToTime.setText(helper.getDoDToTime());
                }
                // Saved before enableOrDisableNotification, because its CleverTap upload reads
                // helper.isGcmEnabled() for the new value.
                helper.setGcmEnabled(isChecked);
                enableOrDisableNotification(isChecked, toggleButton);
                break;
            case R.id.do_not_disturb:
                // Saved first, because sendCleverTapDnDData reads the do-not-disturb state back
                // from preferences.
                helper.setDoNotDisturbEnabled(isChecked);
                if (isChecked) {
                    mTimepickerContainer.setVisibility(View.VISIBLE);
                    mFromTime.setText(helper.getDoDFromTime());
                    mToTime.setText(helper.getDoDToTime());
                } else {
                    mTimepickerContainer.setVisibility(View.GONE);
                }
                sendCleverTapDnDData();
                break;
        }
    }

    /**
     * When online, it tells CleverTap to enable or disable push, then uploads the profile and
     * categories. When offline, it shows an alert and flips the toggle back to its previous state.
     */
    private void enableOrDisableNotification(boolean isChecked, CompoundButton toggleButton) {
        if (Network.isAvailable(this)) {
            CleverTapAnalyticsHelper.enablePushNotification(this, isChecked);
            sendCleverTapAnalyticsData(mNotificationCategory, new ArrayList<String>(mUnSubscribingList));
        } else {
            Utility.showNoNetworkAlert(this);
            toggleButton.setChecked(!isChecked);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mDoneTextView.setVisibility(View.VISIBLE);
        List<String> nodes = new ArrayList<>();
        NotificationNodes item = (NotificationNodes) adapterView.getItemAtPosition(position);
        // Updates the row's checkbox directly instead of rebuilding the adapter.
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.notification_category_checkbox);
        if (item.isChecked) {
            item.isChecked = false;
            checkbox.setChecked(item.isChecked);
            nodes.add(mCategoryNodes.allAvailableNodes.get(position));
            mNotificationCategory.remove(mCategoryNodes.allAvailableNodes.get(position));
            mUnSubscribingList.addAll(nodes);
            // nodes.get(0) is the single category name added just above.
            if (mSubscribingList.contains(nodes.get(0))) {
                mSubscribingList.remove(nodes.get(0));
            }
        } else {
            item.isChecked = true;
            checkbox.setChecked(item.isChecked);
            mNotificationCategory.add(mCategoryNodes.allAvailableNodes.get(position));
            nodes.add(mCategoryNodes.allAvailableNodes.get(position));
            mSubscribingList.addAll(nodes);
            if (mUnSubscribingList.contains(nodes.get(0))) {
                mUnSubscribingList.remove(nodes.get(0));
            }
        }
    }

    @Override
    public void onSuccess(String accessKey) {
        mAccessKey = accessKey;
        setNotificationCategoryAdapter();
    }

    @Override
    public void onFailure() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSubscribeSuccess(RegistrationResponse response) {
        // After a subscription change, rebuilds the list from the CleverTap profile.
        setNotificationCategoryAdapter();
    }

    @Override
    public void onSubscribeFailure() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void setNotificationCategoryAdapter() {
        // Available categories come from the CleverTap profile. If there are none, they come from
        // the configured comma list or the built-in default, and are written back to the profile
        // so later calls find them.
        String[] allAvailableNodes = CleverTapAnalyticsHelper.GetProfileCatagories(this, "categories");
        if (allAvailableNodes == null || allAvailableNodes.length == 0) {
            //Store all available categories once.
            String availableList = ConfigManager.getInstance().getConfiguration().customAPI.available_categories;
            if(TextUtils.isEmpty(availableList)){
                availableList = "Breaking News,News,Sports,Business Updates,Entertainment";
            }
            // Splits on commas without trimming, so a configured "News, Sports" yields " Sports"
            // with a leading space.
            allAvailableNodes = availableList.split(",");
            ArrayList<String> catagoryList = new ArrayList<>();
            for (String value : allAvailableNodes) {
                catagoryList.add(value);
            }
            CleverTapAnalyticsHelper.sendMultivalueData(this, "categories", catagoryList, null);
        }
        if (mCategoryNodes == null) {
            mCategoryNodes = new NotificationSubscribedNodes();
            mCategoryNodes.allAvailableNodes = new ArrayList<>();
        }
        // A missing profile value becomes an empty array, so no row is matched as subscribed.
        String[] userSubscribedNodes = CleverTapAnalyticsHelper.GetProfileCatagories(this, "notification_category");
        if (userSubscribedNodes == null) {
            userSubscribedNodes = new String[]{};
        }
        ArrayList<NotificationNodes> notificationNodes = new ArrayList<>();
        mNotificationCategory = new ArrayList<>();
        for (String cat : allAvailableNodes) {
            mCategoryNodes.allAvailableNodes.add(cat);
            NotificationNodes notification = new NotificationNodes();
            notification.allAvailableNodes = cat;
            for (String sub : userSubscribedNodes) {
                // The match ignores case, so a profile value "sports" checks the "Sports" row, and
                // the profile spelling is what goes into mNotificationCategory.
                if (sub.equalsIgnoreCase(cat)) {
                    notification.isChecked = true;
                    mNotificationCategory.add(sub);
                    break;
                } else {
                    notification.isChecked = false;
                }
            }
            notificationNodes.add(notification);
        }
        // A copy, so later onItemClick edits to mNotificationCategory do not change the count that
        // unSubscribeToNotification compares against.
        mCategoryNodes.userSubscribedNodes = new ArrayList<>(mNotificationCategory);
        NotificationCategoryListAdapter adapter = new NotificationCategoryListAdapter(this, notificationNodes);
        mNotificationCategoryListView.setAdapter(adapter);
    }

    /**
     * Method used to upload user info and Do Not disturb  (DND) data to CleverTap
     */
    private void sendCleverTapDnDData() {
        // With do-not-disturb on, it sends its status, both times and the push status; with it
        // off, it sends only the two statuses.
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        HashMap<String, Object> map = new HashMap<>();
        if (helper.isDoNotDisturbEnabled()) {
            map.put("DNDStatus", helper.isDoNotDisturbEnabled());
            map.put("DNDFrom", helper.getDoDFromTime());
            map.put("DNDTo", helper.getDoDToTime());
            map.put("notificationStatus", helper.isGcmEnabled());
        } else {
            map.put("notificationStatus", helper.isGcmEnabled());
            map.put("DNDStatus", helper.isDoNotDisturbEnabled());
        }
        CleverTapAnalyticsHelper.profileUpdate(this, map);
    }

    /**
     * Method used to upload notification status and category related information to CleverTap server
     */
    private void sendCleverTapAnalyticsData(ArrayList<String> subscribeNodes, ArrayList<String> unsubscribeNodes) {
        // Builds the same profile map as sendCleverTapDnDData, then sends the category lists under
        // "notification_category", the key setNotificationCategoryAdapter reads back.
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        HashMap<String, Object> map = new HashMap<>();
        if (helper.isDoNotDisturbEnabled()) {
            map.put("DNDStatus", helper.isDoNotDisturbEnabled());
            map.put("DNDFrom", helper.getDoDFromTime());
            map.put("DNDTo", helper.getDoDToTime());
            map.put("notificationStatus", helper.isGcmEnabled());
        } else {
            map.put("notificationStatus", helper.isGcmEnabled());
            map.put("DNDStatus", helper.isDoNotDisturbEnabled());
        }
        CleverTapAnalyticsHelper.profileUpdate(this, map);
        Utility.Log("category", "" + subscribeNodes);
        CleverTapAnalyticsHelper.sendMultivalueData(this, "notification_category",
                subscribeNodes, unsubscribeNodes);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow closes this screen and returns to whatever started it.
        finish();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
