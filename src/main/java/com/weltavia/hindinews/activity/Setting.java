/*
 * Settings screen for night mode and text size, with links to the notification and offline-reading
 * screens. onCreate binds views through initViews, then restores the saved text-size choice by
 * calling performClick on the matching icon. onClickView dispatches by view id. A text-size tap
 * stores the icon's view id under "textSizeIcon" and the matching size from WeltaViaApplication
 * under "textSize". Toggling night mode flips the theme, saves the switch state and reopens home.
 */
package com.weltavia.hindinews.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weltavia.hindinews.R;
import com.weltavia.hindinews.preferences.PrefUtils;
import com.weltavia.hindinews.preferences.ThemeManager;
import com.weltavia.hindinews.utillity.AppUtils;
import com.weltavia.hindinews.view.WeltaViaTextView;

public class Setting extends BaseActivity {
    SwitchCompat nightModeSwitch;
    RecyclerView settingList;
    WeltaViaTextView notificationText, readOfflineText, nightModeText, textSizeText;
    ImageView smallTextIcon, mediumTextIcon, largeTextIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_setting);
        settingList = findViewById(R.id.settingList);

        setupHeader(getResources().getString(R.string.settings_text), false);
        initViews();

        // restore the previously chosen text-size preset
        int prevChoice = PrefUtils.getInt("textSizeIcon", this);
        // The saved value is a view id and is compared against each icon's id. If nothing was
        // saved or no id matches, no click is fired and the icons keep their layout images.
        if (prevChoice == smallTextIcon.getId()) {
            smallTextIcon.performClick();
        } else if (prevChoice == mediumTextIcon.getId()) {
            mediumTextIcon.performClick();
        } else if (prevChoice == largeTextIcon.getId()) {
            largeTextIcon.performClick();
        }
        // The switch only reflects the stored flag here; the theme is toggled and saved only in
        // onClickView.
        nightModeSwitch.setChecked(PrefUtils.getBoolean("nightmode", this));
        maybeShowInterstitial();

    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreenView(AppUtils.getScreenName("Setting", "", ""));
    }

    /**
     * A view whose id matches none of these branches is ignored.
     */
    public void onClickView(View view) {
        if (view.getId() == R.id.notificationText) {
            openNotificationSettings();
        } else if (view.getId() == R.id.readOffLineText) {
            openReadOffline();
        } else if (view.getId() == R.id.switchButton) {
            // The cast happens only in this branch. The switch has already changed state when its
            // click is delivered, so isChecked gives the state the user just chose.
            SwitchCompat switchCompat = (SwitchCompat) view;
            ThemeManager.getInstance(Setting.this).toggleTheme();
            PrefUtils.putBoolean("nightmode", switchCompat.isChecked(), this);

            // Home is reopened so content restarts under the toggled theme; unlike selectLanguage
            // in SelectChannel, no finish() follows.
            openHomeActivity(this, null, false);

        } else if (view.getId() == R.id.smallTextIcon) {
            // Each size branch clears all three icons, marks one, and saves the icon id for
            // onCreate's restore plus the numeric size for readers of "textSize".
            resetTextSizeIcons();
            smallTextIcon.setImageResource(R.drawable.small_text_select);
            PrefUtils.putInt("textSizeIcon", smallTextIcon.getId(), this);
            PrefUtils.putInt("textSize", WeltaViaApplication.getInstance().smallTextSize, Setting.this);
        } else if (view.getId() == R.id.mediumTextIcon) {
            resetTextSizeIcons();
            mediumTextIcon.setImageResource(R.drawable.medium_text_select);
            PrefUtils.putInt("textSizeIcon", mediumTextIcon.getId(), this);
            PrefUtils.putInt("textSize", WeltaViaApplication.getInstance().mediumTextSize, Setting.this);
        } else if (view.getId() == R.id.largeTextIcon) {
            resetTextSizeIcons();
            largeTextIcon.setImageResource(R.drawable.large_text_select);
            PrefUtils.putInt("textSizeIcon", largeTextIcon.getId(), this);
            PrefUtils.putInt("textSize", WeltaViaApplication.getInstance().largeTextSize, Setting.this);
        }
    }

    // binds views and the next-chevron icons, flipping icon color based on the current night-mode pref
    public void initViews() {
        notificationText = findViewById(R.id.notificationText);
        notificationText.setTextWithSize(getResources().getString(R.string.notification_text), 1);
        readOfflineText = findViewById(R.id.readOffLineText);
        readOfflineText.setTextWithSize(getResources().getString(R.string.read_offline_text), 1);

        nightModeText = findViewById(R.id.nightModetextView);
        nightModeText.setTextWithSize(getResources().getString(R.string.night_mode_text), 1);
        nightModeText = findViewById(R.id.nightModetextView);
        nightModeText.setTextWithSize(getResources().getString(R.string.night_mode_text), 1);
        textSizeText = findViewById(R.id.textSizeTextView);
        textSizeText.setTextWithSize(getResources().getString(R.string.text_size_text), 1);

        nightModeSwitch = findViewById(R.id.switchButton);
        smallTextIcon = findViewById(R.id.smallTextIcon);
        mediumTextIcon = findViewById(R.id.mediumTextIcon);
        largeTextIcon = findViewById(R.id.largeTextIcon);

        ImageView nextIconNoti = findViewById(R.id.nextIconNoti);
        ImageView nextIconreadOffline = findViewById(R.id.nextIconreadOffline);

        // Chevron colours are chosen once, when views are bound, from the stored flag rather than
        // from the switch's live state.
        if (PrefUtils.getBoolean("nightmode", this)) {
            nextIconNoti.setImageResource(R.drawable.next_white);
            nextIconreadOffline.setImageResource(R.drawable.next_white);

        } else {
            nextIconNoti.setImageResource(R.drawable.next_black);
            nextIconreadOffline.setImageResource(R.drawable.next_black);
        }
    }

    // deselects all text-size icons before re-selecting the chosen one
    public void resetTextSizeIcons() {
        // Callers set the selected image right after this, so only the chosen icon shows as
        // selected.
        smallTextIcon.setImageResource(R.drawable.small_text_unselect);
        mediumTextIcon.setImageResource(R.drawable.medium_text_unselect);
        largeTextIcon.setImageResource(R.drawable.large_text_unselect);
    }

}
