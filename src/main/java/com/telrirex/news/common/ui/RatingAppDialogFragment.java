/*
 * A dialog with no title and a transparent background that asks the user to rate the app. "Later"
 * only dismisses it. "Rate now" logs a CleverTap "settingsChanged" event with appRated and a
 * "Rate_App" analytics event, opens rating through Utility.rateApplication, and then dismisses the
 * dialog.
 */
package com.telrirex.news.common.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.utils.Utility;

import java.util.HashMap;

public class RatingAppDialogFragment extends DialogFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog gets its content, which
        // DialogFragment sets after onCreateView, so it is done first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated view_rate_app layout is drawn,
        // with no default dialog frame behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.view_rate_app, container, false);
        view.findViewById(R.id.txt_rate_later).setOnClickListener(this);
        view.findViewById(R.id.txt_rate_now).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_rate_later:
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                break;
            case R.id.txt_rate_now:
                HashMap<String, String> map = new HashMap<>();
                map.put("appRated", "Rate_App_Tapped");
                // Both analytics events are sent before the rating screen is opened, so the tap is
                // logged even if the user then leaves the app.
                CleverTapAnalyticsHelper.trackEvent(getActivity(), "settingsChanged", map);
                AnalyticsTrackingHelper.trackEvent(getActivity(), "Rate_App", "Rate_App_Tapped", "");
                Utility.rateApplication(getActivity());
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                break;
        }
    }
}
