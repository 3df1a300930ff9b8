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
import com.telrirex.news.common.ui.HomeActivity;
import com.telrirex.news.common.ui.LoginActivity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import com.telrirex.news.common.utils.PreferenceHelper;
import com.telrirex.news.contribute.dto.CampaignItem;
import com.telrirex.news.contribute.ui.CampaignActivity;
import com.telrirex.news.contribute.ui.UserEntryFormActivity;
import com.telrirex.news.topics.ui.TopicsDetailActivity;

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


    /** The shown view with this id and text under the root, or null. */
    private static View find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void topicOverviewBannerOpensTheCampaign() {
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        idleUntil(() -> find(home.findViewById(R.id.fragment_container), R.id.txt_topic_name, "Monsoon") != null);
        find(home.findViewById(R.id.fragment_container), R.id.txt_topic_name, "Monsoon").performClick();
        TopicsDetailActivity topic = Robolectric.buildActivity(TopicsDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idleUntil(() -> topic.findViewById(R.id.sliding_tabs) != null && ((TabLayout) topic.findViewById(R.id.sliding_tabs)).getTabCount() == 2);
        ((TabLayout) topic.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        idleUntil(() -> topic.findViewById(R.id.img_campagain) != null && topic.findViewById(R.id.img_campagain).getVisibility() == View.VISIBLE);
        topic.findViewById(R.id.img_campagain).performClick();
        Intent campaign = shadowOf(topic).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals(StandInServer.BASE + "/campaign/1", campaign.getStringExtra("url"));
    }
}
