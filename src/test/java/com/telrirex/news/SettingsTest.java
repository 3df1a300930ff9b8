/*
 * Opens the Settings and Follow Us sections from the home drawer and checks what each row does.
 * The rows covered are the notification hub and its entries, notification management written to
 * the analytics profile and preferences, night mode on the story page, home customisation, share
 * and rate, web pages, feedback and logout. Page rows are checked through webPage, which takes the
 * SettingsActivity a click started and reads the URL its WebView last loaded. The feedback tests
 * share feedbackForm to open the dialog and fill to type the four fields and press send. The test
 * that stops sServer starts a new one in a finally block.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.answer;
import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.openSection;
import static com.telrirex.news.Steps.pages;
import static com.telrirex.news.Steps.pick;
import static com.telrirex.news.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.clevertap.android.sdk.CleverTapAPI;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.dto.CustomApi;
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.ui.WeltaViaApplication;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.settings.dto.NotificationHubItem;
import com.telrirex.news.settings.dto.Notifications;
import com.telrirex.news.settings.ui.ManageNotificationActivity;
import com.telrirex.news.settings.ui.SettingsActivity;
import com.telrirex.news.settings.ui.adapter.NotificationHubAdapter;
import com.telrirex.news.stories.ui.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** The Settings section's rows and the Social section's buttons, from the drawer. */
public class SettingsTest extends AppTest {

    /**
     * Call once after each click that should open a page. It expects that click to have started
     * SettingsActivity and returns the URL that activity's WebView last loaded.
     */
    private static String webPage(Activity from) {
        return shadowOf((WebView) next(from, SettingsActivity.class).get().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void notificationHubListsTheLastNotificationsAndOpensThem() throws Exception {
        HomeActivity activity = openSection("Settings");
        activity.findViewById(R.id.linear_notification_hub).performClick();
        // Fetches the same list the hub shows, to compare row texts with it.
        Notifications sent = fetch("/notify/notificationList", Notifications.class);
        View content = activity.findViewById(R.id.fragment_container);
        idleUntil(() -> !Launch.texts(content, R.id.notification_title).isEmpty());
        List<String> rows = Launch.texts(content, R.id.notification_title);
        assertEquals(sent.latestNotifications.get(0).message, rows.get(0));
        // The first and last collected rows must match the server list at the same positions.
        assertEquals(sent.latestNotifications.get(rows.size() - 1).message, rows.get(rows.size() - 1));

        tap(content, R.id.notification_title, rows.get(0));
        NewsDetailActivity story = next(activity, NewsDetailActivity.class).get();
        // A story notification opens a NewsDetailActivity whose page has the message as its h1
        // heading.
        idleUntil(() -> pages(story.findViewById(R.id.fragment_container)).contains("<h1>" + rows.get(0) + "</h1>"));

        // Finds the first entry whose type is 5. The test then expects tapping that entry to open
        // a web page at its newsId.
        int web = 0;
        while (sent.latestNotifications.get(web).type != 5) {
            web++;
        }
        ((RecyclerView) content.findViewById(R.id.recycler_view)).scrollToPosition(web);
        idleUntil(() -> true);
        tap(content, R.id.notification_title, sent.latestNotifications.get(web).message);
        // For this entry, newsId must equal the loaded page URL.
        assertEquals(sent.latestNotifications.get(web).newsId, webPage(activity));

        // Going back from the hub must restore the Settings title.
        activity.onBackPressed();
        idleUntil(() -> true);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void notificationWithoutATimeShowsNoTimeInAReusedRow() {
        NotificationHubItem timed = new NotificationHubItem();
        // Only the first item has a timestamp, the current time in milliseconds; the second is
        // left untimed.
        timed.timeStamp = String.valueOf(System.currentTimeMillis());
        NotificationHubAdapter adapter = new NotificationHubAdapter(Arrays.asList(timed, new NotificationHubItem()), null);
        // One holder is reused for both items, as RecyclerView reuses rows.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        TextView time = (TextView) row.itemView.findViewById(R.id.notification_time);
        adapter.onBindViewHolder(row, 0);
        assertFalse(time.getText().toString().isEmpty());
        // Binding the untimed item into the same row must clear the time left by the first bind.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", time.getText().toString());
    }

    @Test
    public void manageNotificationsStoresPushDoNotDisturbAndCategoriesInTheProfile() {
        HomeActivity activity = openSection("Settings");
        activity.findViewById(R.id.linear_manage_notification).performClick();
        ManageNotificationActivity manage = next(activity, ManageNotificationActivity.class).get();
        // The analytics profile handler held by the application object, where the screen writes
        // its settings.
        CleverTapAPI.ProfileHandler profile = ((WeltaViaApplication) manage.getApplication()).getCleverTapApi().profile;
        PreferenceHelper preferences = PreferenceHelper.getInstance(manage);

        // Tapping do not disturb must show the time pickers.
        manage.findViewById(R.id.dont_disturb_container).performClick();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.time_picker_container).getVisibility());
        manage.findViewById(R.id.from_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the start time to 22:30 and confirms; the profile later stores it as the string
        // 22:30.
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView categories = (ListView) manage.findViewById(R.id.notification_categories_listview);
        // The category list has one row per comma-separated entry in the configured
        // available_categories.
        assertEquals(ConfigManager.getInstance().getConfiguration().customAPI.available_categories.split(",").length,
                categories.getAdapter().getCount());
        assertEquals("India", Launch.texts(categories, R.id.notification_category_title).get(1));
        // Ticks the second row, India; Done then writes the start time, DND status and categories
        // to the profile.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        manage.findViewById(R.id.done_view).performClick();
        assertEquals("22:30", profile.getProperty("DNDFrom"));
        assertEquals(true, profile.getProperty("DNDStatus"));
        assertEquals("[\"India\"]", profile.getProperty("notification_category").toString());

        // Tapping the notification row turns push off, which writes false to the preference and
        // the profile and hides the categories.
        manage.findViewById(R.id.notification_container).performClick();
        assertFalse(preferences.isGcmEnabled());
        assertEquals(false, profile.getProperty("MSG-push"));
        assertEquals(View.GONE, manage.findViewById(R.id.notification_category_container).getVisibility());

        // Offline, turning push back on is refused, and neither the setting nor the screen change.
        shadowOf((ConnectivityManager) manage.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manage.findViewById(R.id.notification_container).performClick();
        assertFalse(preferences.isGcmEnabled());
        assertFalse(((ToggleButton) manage.findViewById(R.id.notification)).isChecked());
        assertEquals(View.GONE, manage.findViewById(R.id.notification_category_container).getVisibility());
    }

    @Test
    public void nightModeReachesTheStoryPage() {
        HomeActivity activity = openSection("Settings");
        // Night mode is switched on in Settings and checked later on a story opened from the India
        // list.
        activity.findViewById(R.id.toggle_night_mode).performClick();
        pick(activity, "India");
        View content = activity.findViewById(R.id.fragment_container);
        idleUntil(() -> !Launch.texts(content, R.id.news_title).isEmpty());
        tap(content, R.id.news_title, "Monsoon reaches Kerala two days early");
        NewsDetailActivity story = next(activity, NewsDetailActivity.class).get();
        idleUntil(() -> pages(story.findViewById(R.id.fragment_container)).contains("Monsoon"));
        // The story's linear_container background must be a ColorDrawable of
        // night_mode_background; any other drawable type fails the cast.
        assertEquals(activity.getResources().getColor(R.color.night_mode_background),
                ((ColorDrawable) story.findViewById(R.id.linear_container).getBackground()).getColor());
    }

    @Test
    public void customizedHomeKeepsTheOrderAndSelectionAndTheHomeTabFollows() {
        HomeActivity activity = openSection("Settings");
        activity.findViewById(R.id.txt_customize_home).performClick();
        idleUntil(() -> true);
        ListView sections = (ListView) activity.findViewById(R.id.sections_list_view);
        // The starting order of the section names.
        assertEquals(Arrays.asList("India", "World", "Business", "Sports", "Technology"), Launch.texts(sections, R.id.news_section_name));

        // A long press on World, then the finger moves down over Business.
        View world = sections.getChildAt(1);
        View business = sections.getChildAt(2);
        // The whole gesture shares one downTime, as a single MotionEvent stream requires.
        long time = SystemClock.uptimeMillis();
        // x 10 and 10 pixels below a row's top place the touch inside that row.
        sections.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, world.getTop() + 10, 0));
        // Advancing the main looper by one second holds the press long enough to count as a long
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sections.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 10, business.getTop() + 10, 0));
        // Lifting the finger over Business drops World there.
        sections.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, 10, business.getTop() + 10, 0));
        idleUntil(() -> true);
        // Clicking the first row toggles India's selection.
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        // World and Business must have swapped places.
        assertEquals(Arrays.asList("India", "Business", "World", "Sports", "Technology"), Launch.texts(sections, R.id.news_section_name));
        activity.findViewById(R.id.done_view).performClick();
        idleUntil(() -> true);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());

        pick(activity, "Home");
        View content = activity.findViewById(R.id.fragment_container);
        idleUntil(() -> !Launch.texts(content, R.id.section_name).isEmpty());
        assertEquals("Business", Launch.texts(content, R.id.section_name).get(0));
        // The stored selection lists section ids in the new order, with 3 first, matching Business
        // as the first home section.
        assertEquals("3,2,4", PreferenceHelper.getInstance(activity).getSelectedCustomSections());
    }

    @Test
    public void shareAndRateAppHandTheAppsLinksOn() {
        HomeActivity activity = openSection("Settings");
        activity.findViewById(R.id.txt_share_app).performClick();
        idleUntil(() -> true);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("social_sharing_dialog")).getView()
                .findViewById(R.id.txt_email).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.share_app_url)));

        activity.findViewById(R.id.txt_rate_app).performClick();
        idleUntil(() -> true);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_app")).getView()
                .findViewById(R.id.txt_rate_now).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void helpPrivacyTermsAndAboutShowTheirPages() {
        HomeActivity activity = openSection("Settings");
        // Each page row must load the configured URL of the matching name.
        CustomApi api = ConfigManager.getInstance().getConfiguration().customAPI;
        activity.findViewById(R.id.txt_help).performClick();
        assertEquals(api.helpUrl, webPage(activity));
        activity.findViewById(R.id.txt_private_policy).performClick();
        assertEquals(api.privacyPolicyUrl, webPage(activity));
        activity.findViewById(R.id.txt_terms_condition).performClick();
        assertEquals(api.termsAndConditionUrl, webPage(activity));
        activity.findViewById(R.id.txt_about_us).performClick();
        assertEquals(api.aboutUsUrl, webPage(activity));
    }

    @Test
    public void socialButtonsOpenTheirPages() {
        HomeActivity activity = openSection("Follow Us");
        // Each social button must load the matching socialSharing URL from the configuration.
        CustomApi api = ConfigManager.getInstance().getConfiguration().customAPI;
        activity.findViewById(R.id.socialFacebookButton).performClick();
        assertEquals(api.socialSharing.facebook, webPage(activity));
        activity.findViewById(R.id.socialTwitterButton).performClick();
        assertEquals(api.socialSharing.twitter, webPage(activity));
        activity.findViewById(R.id.socialGoogleButton).performClick();
        assertEquals(api.socialSharing.googlePlus, webPage(activity));
    }

    /**
     * Opens the feedback dialog and returns its content view. The fragment tag must match exactly,
     * including its leading space.
     */
    private static View feedbackForm(HomeActivity activity) {
        activity.findViewById(R.id.txt_feedback).performClick();
        idleUntil(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(" splash_dialog");
        return dialog.getView();
    }

    /**
     * Types all four fields, presses send and idles, so each call is one full submission attempt.
     */
    private static void fill(View form, String email, String name, String subject, String message) {
        ((EditText) form.findViewById(R.id.edt_email_text)).setText(email);
        ((EditText) form.findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) form.findViewById(R.id.subject_edit_text)).setText(subject);
        ((EditText) form.findViewById(R.id.message_edit_text)).setText(message);
        form.findViewById(R.id.feedback_send_textView).performClick();
        idleUntil(() -> true);
    }

    @Test
    public void feedbackIsSentAndTheServersAnswerShown() {
        HomeActivity activity = openSection("Settings");
        View form = feedbackForm(activity);
        fill(form, "reader@example.com", "Asha", "Fonts", "Bigger letters, please");
        // Waits for the answer dialog, whose message names the sender from the name field.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Thank you for your feedback, Asha.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A successful send removes the feedback fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(" splash_dialog"));
    }

    @Test
    public void failedFeedbackSaysSoAndKeepsTheTypedText() {
        HomeActivity activity = openSection("Settings");
        View form = feedbackForm(activity);
        // Stopped after the form opens, so only the send fails.
        sServer.stop();
        try {
            fill(form, "reader@example.com", "Asha", "Fonts", "Bigger letters, please");
            // The failure must show the loading_error toast.
            idleUntil(() -> activity.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast()));
            // The form stays open with the typed message intact.
            assertTrue(form.isShown());
            assertEquals("Bigger letters, please", ((EditText) form.findViewById(R.id.message_edit_text)).getText().toString());
        } finally {
            // Restores the server even when an assertion fails, so later tests find it running.
            sServer = StandInServer.start();
        }
    }

    @Test
    public void feedbackFieldsAreCheckedInOrderAndNothingIsSentUntilAllPass() {
        HomeActivity activity = openSection("Settings");
        View form = feedbackForm(activity);
        // Five attempts, each breaking one field while the fields checked before it are valid:
        // empty email, an address with no dot after the @, then empty name, subject and message.
        // The email field appears twice because both bad emails share one error.
        int[] fields = {R.id.edt_email_text, R.id.edt_email_text, R.id.name_edit_text, R.id.subject_edit_text, R.id.message_edit_text};
        String[][] entries = {{"", "Asha", "Fonts", "More"}, {"reader@example", "Asha", "Fonts", "More"},
                {"reader@example.com", "", "Fonts", "More"}, {"reader@example.com", "Asha", "", "More"},
                {"reader@example.com", "Asha", "Fonts", ""}};
        int[] errors = {R.string.valid_email_address, R.string.valid_email_address, R.string.feedback_enter_name,
                R.string.feedback_enter_subject, R.string.feedback_enter_message};
        for (int i = 0; i < fields.length; i++) {
            fill(form, entries[i][0], entries[i][1], entries[i][2], entries[i][3]);
            // Each attempt must put its error on the field that failed. The error is then cleared
            // so the next check sees only its own.
            assertEquals(activity.getString(errors[i]), ((EditText) form.findViewById(fields[i])).getError().toString());
            ((EditText) form.findViewById(fields[i])).setError(null);
        }
        // After all five attempts the form is still open and no answer dialog appeared.
        assertTrue(form.isShown());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void logoutClearsTheUserAndLoginThenOpensTheSignInScreen() {
        // Saves a logged-in user with a token and an email, so the row reads as logout followed by
        // the address.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveLoginUserInfo("token", "asha@example.com", "");
        HomeActivity activity = openSection("Settings");
        TextView login = (TextView) activity.findViewById(R.id.txt_login);
        assertEquals(activity.getString(R.string.logout_text) + " (asha@example.com)", login.getText().toString());
        login.performClick();
        idleUntil(() -> true);
        // Confirms logout with the dialog's positive button.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.login_text), login.getText().toString());
        // Logging out empties the stored access token.
        assertEquals("", PreferenceHelper.getInstance(activity).getLoginUserAccessToken());

        // With no user, the same row must now open LoginActivity.
        login.performClick();
        next(activity, LoginActivity.class);
    }
}
