/*
 * Covers the campaign entry form. openForm signs in, reaches the form through
 * CampaignTest.openCampaign, waits for the server-built text fields and fills them, and sets a
 * radio, a spinner item and one more choice. pickFromGallery answers the chooser dialog and the
 * started gallery activity with a file URI, and photo writes a small PNG to the cache directory.
 * The tests check a full upload that raises the campaign's entry count and blocks a second entry,
 * an unanswered drop-down that stops submission, an empty required field caught before sending,
 * and a server refusal that leaves the form open and the count at zero.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrirex.news.contribute.dto.CampaignItem;
import com.telrirex.news.contribute.ui.CampaignActivity;
import com.telrirex.news.contribute.ui.UserEntryFormActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.StandInServer;

/** The entry form of a campaign: built from the server's definition, checked, and uploaded with photos and a video. */
public class EntryFormTest extends AppTest {

    /**
     * Values in field order; the array's length is also the number of text fields openForm waits
     * for, so a change to the server's form means changing both.
     */
    private static final String[] GOOD_ENTRY = {"Asha Rao", "9876543210", "asha@example.com", "Rain over the bay"};

    /** Signed in, from the drawer's campaign to its entry form, filled in with these texts. */
    private static UserEntryFormActivity openForm(String... texts) throws Exception {
        signedIn();
        CampaignActivity campaign = CampaignTest.openCampaign();
        campaign.findViewById(R.id.bottom_container).performClick();
        UserEntryFormActivity form = next(campaign, UserEntryFormActivity.class).get();
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.type_one_container);
        // The fields arrive from the server after the activity starts, so filling them before this
        // wait would find no children.
        idleUntil(() -> fields.getChildCount() == GOOD_ENTRY.length);
        // Only as many fields as there are texts get set; passing fewer leaves the remaining
        // fields empty.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) fields.getChildAt(i).findViewById(R.id.title_edit_text)).setText(texts[i]);
        }
        // Besides the texts, a radio, the spinner's item at index 2 and the second child of the
        // type-four container are chosen, so only the text fields differ between tests.
        form.findViewById(R.id.radio_female).performClick();
        ((Spinner) form.findViewById(R.id.drop_down)).setSelection(2);
        ((ViewGroup) form.findViewById(R.id.type_four_container)).getChildAt(1).performClick();
        return form;
    }

    /** Picks the file from the gallery, answering the picker as the host would. */
    private static void pickFromGallery(UserEntryFormActivity form, View chooser, File file) {
        chooser.performClick();
        // Item 1 of the chooser is taken, the result is delivered for the intent the form started,
        // and the main looper is idled so the form has handled the file before returning.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File photo(Context context, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64x48 ARGB bitmap compressed as PNG gives a real, decodable image file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void entryWithPhotosAndVideoIsUploadedAndCounted() throws Exception {
        UserEntryFormActivity form = openForm(GOOD_ENTRY);
        assertEquals("Name*", ((TextView) form.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Female", ((TextView) form.findViewById(R.id.radio_female)).getText().toString());
        assertEquals(5, ((Spinner) form.findViewById(R.id.drop_down)).getCount());
        pickFromGallery(form, form.findViewById(R.id.add_photo), photo(form, "first.png"));
        pickFromGallery(form, form.findViewById(R.id.add_photo), photo(form, "second.png"));
        RecyclerView photos = (RecyclerView) form.findViewById(R.id.contributed_photo_rv);
        // Two picks give two children, and with both slots taken no add slot is shown.
        assertEquals(2, photos.getChildCount());
        // Both photo slots taken: removing one brings the add slot back.
        photos.getChildAt(1).findViewById(R.id.remove_photo).performClick();
        // After the removal the list still has two children, the second now being the add slot.
        idleUntil(() -> photos.getChildCount() == 2 && photos.getChildAt(1).findViewById(R.id.add_photo) != null);
        File video = new File(form.getCacheDir(), "rain.mp4");
        // Files.copy throws if rain.mp4 already exists, so this relies on a fresh cache directory
        // for each test.
        Files.copy(new File("stubs/server/data/media/clip.mp4").toPath(), video.toPath());
        pickFromGallery(form, form.findViewById(R.id.video), video);

        // Done starts the upload; the activity finishing marks success, and only then is the toast
        // text checked.
        form.findViewById(R.id.done_view).performClick();
        idleUntil(form::isFinishing);
        assertEquals("Thank you! Your entry has been received.", ShadowToast.getTextOfLatestToast());
        // Reopening the campaign fetches it again, so the count reflects the accepted upload, and
        // a second tap on the bottom container is turned away with a toast.
        CampaignActivity campaign = CampaignTest.openCampaign();
        assertEquals("3 days ago | 1 Entries", ((TextView) campaign.findViewById(R.id.campaign_entry_count)).getText().toString());
        campaign.findViewById(R.id.bottom_container).performClick();
        assertEquals("You have already sent an entry to this contest.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDropDownKeepsItsOwnAnswer() {
        // Built straight from the second campaign's form URL, with no sign-in and no campaign
        // screen in between.
        UserEntryFormActivity form = Robolectric.buildActivity(UserEntryFormActivity.class,
                new Intent().putExtra("url", StandInServer.BASE + "/campaign/2/form")).setup().get();
        ViewGroup dropDowns = (ViewGroup) form.findViewById(R.id.type_three_container);
        idleUntil(() -> dropDowns.getChildCount() == 3);
        ((Spinner) dropDowns.getChildAt(0).findViewById(R.id.drop_down)).setSelection(1);
        idleUntil(() -> true);
        form.findViewById(R.id.done_view).performClick();
        assertEquals("Please Choose District", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void requiredFieldLeftEmptyIsNotSent() throws Exception {
        // The empty first text fails the local check. The form stays open and its progress bar
        // stays GONE, showing that no request started.
        UserEntryFormActivity form = openForm("", GOOD_ENTRY[1], GOOD_ENTRY[2]);
        form.findViewById(R.id.done_view).performClick();
        assertEquals(" Please Enter Name", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void badEmailIsRefusedByTheServerAndTheFormStays() throws Exception {
        UserEntryFormActivity form = openForm(GOOD_ENTRY[0], GOOD_ENTRY[1], "asha.example.com");
        // A photo is added so the only fault left is the address without an @, which must reach
        // the server and be refused there.
        pickFromGallery(form, form.findViewById(R.id.add_photo), photo(form, "first.png"));
        form.findViewById(R.id.done_view).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(form.getString(R.string.loading_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(form.isFinishing());
        // The campaign's entry count, read straight from the server, is still 0, so nothing was
        // stored.
        assertEquals(0, fetch("/campaign/1", CampaignItem.class).entries);
    }
}
