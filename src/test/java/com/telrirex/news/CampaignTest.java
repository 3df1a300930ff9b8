package com.telrirex.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrirex.news.common.dto.LoginResult;
import com.telrirex.news.common.ui.LoginActivity;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.contribute.dto.CampaignItem;
import com.telrirex.news.contribute.ui.CampaignActivity;
import com.telrirex.news.contribute.ui.UserEntryFormActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import server.StandInServer;

/** A campaign from the drawer: banner, description and time, the sign-in prompt, the reload after signing in, the form. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest extends AppTest {

    /** Signs in with the token the server issues to a Facebook user, saved where the sign-in flow saves it. */
    static void signIn(Context context) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInServer.BASE + "/login").openConnection();
        connection.setRequestProperty("ACCESSFBTOKEN", "fb.7");
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
            LoginResult login = new Gson().fromJson(reader, LoginResult.class);
            PreferenceHelper.getInstance(context).saveLoginUserInfo(login.accessToken, login.email, login.imageUrl);
        }
    }

    static CampaignActivity openCampaign() {
        CampaignActivity campaign = Robolectric.buildActivity(CampaignActivity.class, DailyBriefTest.pick(startHome(), "Monsoon Photo Contest")).setup().get();
        idleUntil(() -> campaign.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return campaign;
    }

    @Test
    public void campaignShowsItselfAsksToSignInAndReloadsToOpenTheForm() throws Exception {
        CampaignActivity campaign = openCampaign();
        CampaignItem item = fetch("/campaign/1", CampaignItem.class);
        assertEquals(item.description, ((TextView) campaign.findViewById(R.id.detail_text)).getText().toString());
        assertEquals("3 days ago", ((TextView) campaign.findViewById(R.id.campaign_entry_count)).getText().toString());
        int banner = DailyBriefTest.colour(item.imageUrl);
        idleUntil(() -> DailyBriefTest.colour((ImageView) campaign.findViewById(R.id.img_header)) == banner);

        campaign.findViewById(R.id.bottom_container).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(campaign.getString(R.string.login_for_form_submit), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(campaign).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(campaign.getString(R.string.sign_in_for_campaign), login.getStringExtra("title"));

        signIn(campaign);
        LocalBroadcastManager.getInstance(campaign).sendBroadcastSync(new Intent("action_campaign_login"));
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.progressBar).getVisibility());
        idleUntil(() -> campaign.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        campaign.findViewById(R.id.bottom_container).performClick();
        Intent form = shadowOf(campaign).getNextStartedActivity();
        assertEquals(UserEntryFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(item.formUrl, form.getStringExtra("url"));
    }

}
