/*
 * Drives a story's share dialog under Robolectric and checks what each share target hands to the
 * screen it starts. Each test opens the first text story with the StoryDetailTest helpers and
 * waits for its article. It then opens the dialog through share(). Packages are registered in the
 * shadow package manager with install() so that the app's installed-app checks find them. Started
 * intents are read back from the shadow activity, and their extras are compared with the article
 * fetched from the server.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.telrirex.news.social.ui.FacebookSharingActivity;
import com.telrirex.news.stories.dto.StoryItem;
import com.telrirex.news.stories.ui.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog of a story and its targets: each hands the story's title and link on. */
public class ShareTest extends AppTest {

    /**
     * Waiting for isShowing, not just for a dialog, matters when share() is called again: the
     * dialog from the previous round is still the latest one until the new one shows.
     */
    private static Dialog share(NewsDetailActivity activity) {
        shownPage(activity).findViewById(R.id.imgShare).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Registers a package that has only a name, so a package lookup by that name succeeds.
     */
    private static void install(Activity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void eachTargetHandsOnTheTitleAndLink() throws Exception {
        NewsDetailActivity activity = StoryDetailTest.firstStory();
        StoryDetailTest.article(activity);
        // The article as the server sends it, used as the expected title and share link.
        StoryItem story = fetch("/article/" + StoryDetailTest.stories().get(0).newsID, StoryItem.class);
        Dialog dialog = share(activity);
        assertEquals(story.newsDetail.title, ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        // With no package installed yet, this target only closes the dialog and shows the install
        // toast, without starting anything.
        dialog.findViewById(R.id.txt_whats_app).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.install_whatsapp), ShadowToast.getTextOfLatestToast());
        // From here on, the packages named for the first and third targets of the loop are
        // present, so those targets start a screen.
        install(activity, "com.whatsapp");
        install(activity, "com.google.android.apps.plus");
        // Each click closes the dialog, so every round opens a fresh one before clicking its
        // target.
        for (int target : new int[]{R.id.txt_whats_app, R.id.txt_twitter, R.id.txt_google_plus, R.id.txt_email, R.id.txt_message}) {
            share(activity).findViewById(target).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            // A target that puts no EXTRA_TEXT is read from the sms_body extra instead.
            String text = sent.hasExtra(Intent.EXTRA_TEXT) ? sent.getStringExtra(Intent.EXTRA_TEXT) : sent.getStringExtra("sms_body");
            // The text is the failure message, so a failing round shows what the target actually
            // sent.
            assertTrue(text, text.contains(story.newsDetail.title) && text.contains(story.shareLink));
            // Waits for this round's dialog to close, so the next share() waits for a new dialog.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void facebookSignsInThenSharesTheLink() throws Exception {
        NewsDetailActivity activity = StoryDetailTest.firstStory();
        StoryDetailTest.article(activity);
        StoryItem story = fetch("/article/" + StoryDetailTest.stories().get(0).newsID, StoryItem.class);
        share(activity).findViewById(R.id.txt_facebook).performClick();

        // next() asserts that the started screen is FacebookSharingActivity and builds it from
        // that intent.
        ActivityController<FacebookSharingActivity> controller = next(activity, FacebookSharingActivity.class);
        // The sharing screen first starts the SDK's login screen for result.
        Intent login = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // A successful login result with a user id makes the screen go on to share.
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ID, "42"));

        // The second screen it starts for result carries the title and link under the keys title
        // and url.
        Intent shared = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(story.newsDetail.title, shared.getStringExtra("title"));
        assertEquals(story.shareLink, shared.getStringExtra("url"));
        // After handing the share on, the sharing screen closes itself.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void emailGoesToAMailAppThatTakesPlainText() throws Exception {
        NewsDetailActivity activity = StoryDetailTest.firstStory();
        StoryDetailTest.article(activity);
        // Registers a compose screen that accepts ACTION_SEND with text/plain in the default
        // category.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // With checkActivities on, startActivity throws when no registered activity matches, so
        // the click below passes only if the e-mail intent resolves to this screen.
        shadowOf(activity.getApplication()).checkActivities(true);

        share(activity).findViewById(R.id.txt_email).performClick();
        // The e-mail target sends a plain ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
