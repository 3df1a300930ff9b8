/*
 * Drives the campaign screen end to end. openCampaign picks the campaign from the home drawer,
 * waits for it to load, and returns the activity to this test and to EntryFormTest. The test
 * checks the screen against the server's own /campaign/1 answer. It then takes the signed-out path
 * through the dialog to the LoginActivity intent, signs in, and fires the local broadcast that
 * makes the screen reload. After the reload, the same button must start the form activity with the
 * campaign's form URL.
 */
package com.telrirex.news;

import static com.telrirex.news.Steps.answer;
import static com.telrirex.news.Steps.next;
import static com.telrirex.news.Steps.pick;
import static com.telrirex.news.Steps.signedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.contribute.dto.CampaignItem;
import com.telrirex.news.contribute.ui.CampaignActivity;
import com.telrirex.news.contribute.ui.UserEntryFormActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** A campaign from the drawer: banner, description and time, the sign-in prompt, the reload after signing in, the form. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest extends AppTest {

    /**
     * Returns only after the progress bar is GONE, so callers can read loaded views and click the
     * bottom container without racing the fetch.
     */
    static CampaignActivity openCampaign() {
        HomeActivity home = startHome().get();
        pick(home, "Monsoon Photo Contest");
        CampaignActivity campaign = next(home, CampaignActivity.class).get();
        idleUntil(() -> campaign.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return campaign;
    }

    @Test
    public void campaignShowsItselfAsksToSignInAndReloadsToOpenTheForm() throws Exception {
        CampaignActivity campaign = openCampaign();
        // The same item fetched directly gives the expected description and form URL, so no
        // fixture values are repeated here.
        CampaignItem item = fetch("/campaign/1", CampaignItem.class);
        assertEquals(item.description, ((TextView) campaign.findViewById(R.id.detail_text)).getText().toString());
        assertEquals("3 days ago", ((TextView) campaign.findViewById(R.id.campaign_entry_count)).getText().toString());
        // The banner loads asynchronously, so the test polls until the header's colour value
        // matches the one taken from the image URL.
        int banner = DailyBriefTest.colour(item.imageUrl);
        idleUntil(() -> DailyBriefTest.colour((ImageView) campaign.findViewById(R.id.img_header)) == banner);

        // With no session, the click shows a dialog whose text must be the sign-in prompt.
        // Answering it positively must start LoginActivity with the campaign's sign-in title.
        campaign.findViewById(R.id.bottom_container).performClick();
        assertEquals(campaign.getString(R.string.login_for_form_submit), answer(DialogInterface.BUTTON_POSITIVE));
        Intent login = shadowOf(campaign).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(campaign.getString(R.string.sign_in_for_campaign), login.getStringExtra("title"));

        signedIn();
        // sendBroadcastSync delivers at once, so the progress bar must already be VISIBLE on the
        // next line; an asynchronous send would let that check run before the reload begins.
        LocalBroadcastManager.getInstance(campaign).sendBroadcastSync(new Intent("action_campaign_login"));
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.progressBar).getVisibility());
        idleUntil(() -> campaign.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        campaign.findViewById(R.id.bottom_container).performClick();
        Intent form = shadowOf(campaign).getNextStartedActivity();
        assertEquals(UserEntryFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(item.formUrl, form.getStringExtra("url"));
    }
}
