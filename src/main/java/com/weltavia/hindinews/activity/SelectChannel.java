/*
 * Builds the language-channel picker. onCreate reads the "comeforsplash" extra, binds the list and
 * button, and fills channelModels from the app-wide ConfigRequest held on WeltaViaApplication. It
 * then gives that list to a ChannelListAdapter. Choosing a language ends in selectLanguage, which
 * writes CURRENT_LANGUAGE, updates the application object, placeholders and analytics, starts a
 * language sync, opens home and finishes. setupLanguageButton points the single button's click at
 * selectLanguage for whatever language string it last received.
 */
package com.weltavia.hindinews.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltavia.hindinews.R;
import com.weltavia.hindinews.adapter.ChannelListAdapter;
import com.weltavia.hindinews.data.DataSync;
import com.weltavia.hindinews.preferences.PrefUtils;
import com.weltavia.hindinews.model.SelectChannelModel;
import com.weltavia.hindinews.model.config.Channels;
import com.weltavia.hindinews.model.config.ConfigRequest;
import com.weltavia.hindinews.piStats.AnalyticsIntentHelper;
import com.weltavia.hindinews.utillity.AppLog;
import com.weltavia.hindinews.utillity.AppUtils;
import com.weltavia.hindinews.utillity.LanguageHelper;
import com.weltavia.hindinews.view.WeltaViaButton;

import java.util.ArrayList;

public class SelectChannel extends BaseActivity {

    RecyclerView channelList;
    /**
     * Its text, colour, background and click target are replaced on each setupLanguageButton call.
     */
    WeltaViaButton languageButton;
    // channel entries shown in the selection list
    ArrayList<SelectChannelModel> channelModels = new ArrayList<>();

    // populates channelModels from the server config; one flavor restricts the list to English and Bengali
    private void populateChannels() {
        // With no application instance or no loaded config, this returns early and channelModels
        // stays empty, so the list shows no rows.
        if (WeltaViaApplication.getInstance() != null) {
            ConfigRequest request = WeltaViaApplication.getInstance().config;
            if(request==null){
                return;
            }
            ArrayList<Channels> channels = request.getChannels();
            // Every comparison below ignores case, so a stored "english" matches a config language
            // of "English".
            String currentLanguage = AppUtils.normalizeLanguage(PrefUtils.getString("CURRENT_LANGUAGE", this));

            // This flavor walks the config backwards, so kept channels appear in reverse config
            // order, and any channel whose language is neither English nor Bengali is dropped. For
            // example, config [Hindi, English, Bengali] with current language Bengali yields
            // [Bengali selected, English].
            if (WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.ZEE24GHANTA)) {
                for(int i=channels.size()-1;i>=0;i--)
                    if ("English".equalsIgnoreCase(channels.get(i).getLanguageName()) || "Bengali".equalsIgnoreCase(channels.get(i).getLanguageName())) {
                        // Only a channel whose language equals the stored one is marked selected.
                        // If two channels share that language, both are marked; the rest keep the
                        // model's default selection.
                        if(currentLanguage.equalsIgnoreCase(channels.get(i).getLanguageName())) {
                            SelectChannelModel model = new SelectChannelModel();
                            model.setSelected(true);
                            model.setChannelName(channels.get(i).getName());
                            model.setLanguageName(channels.get(i).getLanguageName());
                            channelModels.add(model);
                        }
                        else if(!currentLanguage.equalsIgnoreCase(channels.get(i).getLanguageName())) {
                            SelectChannelModel model = new SelectChannelModel();
                            model.setChannelName(channels.get(i).getName());
                            model.setLanguageName(channels.get(i).getLanguageName());
                            channelModels.add(model);
                        }
                    }
            } else
            for(int i=0;i<channels.size();i++) {
                if (!WeltaViaApplication.flavor.equals(WeltaViaApplication.Flavor.ZEE24GHANTA) || "English".equalsIgnoreCase(channels.get(i).getLanguageName()) || "Bengali".equalsIgnoreCase(channels.get(i).getLanguageName()))
                    if(currentLanguage.equalsIgnoreCase(channels.get(i).getLanguageName())) {
                        SelectChannelModel model = new SelectChannelModel();
                        model.setSelected(true);
                        model.setChannelName(channels.get(i).getName());
                        model.setLanguageName(channels.get(i).getLanguageName());
                        channelModels.add(model);
                    }
                    else if(!currentLanguage.equalsIgnoreCase(channels.get(i).getLanguageName())) {
                        SelectChannelModel model = new SelectChannelModel();
                        model.setChannelName(channels.get(i).getName());
                        model.setLanguageName(channels.get(i).getLanguageName());
                        channelModels.add(model);
                    }
            }
        }
    }

    /**
     * Set once in onCreate from the launching intent, defaulting to false when the extra is
     * absent, and read only in selectLanguage.
     */
    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_channel);
        fromSplash = getIntent().getBooleanExtra("comeforsplash", false);
        channelList = findViewById(R.id.channelList);
        languageButton = findViewById(R.id.channelButton);
        setupHeader(getResources().getString(R.string.select_language), false);
        // populateChannels runs before setupRecycler so the adapter is built over the
        // already-filled list.
        populateChannels();
        setupRecycler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on first creation, so returning to this screen is
        // tracked again.
        trackScreenView(AppUtils.getScreenName("Select Language", "", ""));
    }

    // styles the big language-selection button per language
    public void setupLanguageButton(final String language) {
        // Matching ignores case. A language other than english, hindi or bengali leaves the
        // button's look unchanged but still rebinds its click to that value.
        if (language.equalsIgnoreCase("english")) {
            languageButton.setText(getResources().getString(R.string.eng_lang_button_text));
            languageButton.setTextColor(getResources().getColor(R.color.white));
            languageButton.setBackground(getResources().getDrawable(R.drawable.channel_fill_border));
        } else if (language.equalsIgnoreCase("hindi")) {
            languageButton.setText(getResources().getString(R.string.hindi_lang_button_text));
            languageButton.setTextColor(getResources().getColor(R.color.white));
            languageButton.setBackground(getResources().getDrawable(R.drawable.channel_fill_border));
        } else if (language.equalsIgnoreCase("bengali")) {
            languageButton.setText(getResources().getString(R.string.bengali_lang_button_text));
            languageButton.setTextColor(getResources().getColor(R.color.white));
            languageButton.setBackground(getResources().getDrawable(R.drawable.channel_fill_border));
        }

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage(language);
            }
        });
    }

    // persists the chosen language and opens the home screen
    public void selectLanguage(String language) {
        // The old value is read before it is overwritten so that onLanguageChanged can receive
        // both the previous and the new language.
        String previousLanguage = PrefUtils.getString("CURRENT_LANGUAGE", this);
        PrefUtils.putString("CURRENT_LANGUAGE", language, this);
        AppLog.log("SelectChannel-->>", "openHomeScreen: open Home Activity and set small and big placeholder images in Util :: languageName :: " + language);

        // Placeholder images switch even for an empty language; the application object is updated
        // only when the language is non-empty.
        AppUtils.setPlaceholderLanguage(language);
        if (!TextUtils.isEmpty(language)) {
            if (WeltaViaApplication.getInstance() != null)
                WeltaViaApplication.getInstance().setLanguage(language);
        }
        clearPreferences();
        // rebuild the analytics config for the new language if none is cached
        if (AnalyticsIntentHelper.getCachedConfig() == null) {
            AnalyticsIntentHelper.setCachedConfig(LanguageHelper.buildLanguageConfig(new ArrayList<>(), language));
        }
        // An already cached analytics config is left as it is; the change notification is sent in
        // both cases.
        AnalyticsIntentHelper.onLanguageChanged(previousLanguage, language, this);
        // The sync gets the application context, which outlives this activity, since finish()
        // follows right after.
        DataSync.syncLanguage(language, getApplicationContext(),null);
        // isLogin is set only when the picker was reached from the splash. On later launches,
        // Splash.gotoNextScreen then sees isLogin plus a stored language and goes straight to
        // home.
        if(fromSplash){
            PrefUtils.putBoolean("isLogin",true, this);
        }
        openHomeActivity(this, null, false);
        // Finishing removes the picker, so Back from home does not return here.
        finish();
    }

    public void setupRecycler() {
        ChannelListAdapter channelListAdapter = new ChannelListAdapter(this, channelModels);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip a full relayout.
        channelList.setHasFixedSize(true);
        channelList.setAdapter(channelListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        channelList.setLayoutManager(layoutManager);
    }
}
