package com.telrirex.news.social.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.plus.PlusShare;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.utils.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Dialog offering ways to share one news item: WhatsApp, Facebook, Twitter, Google+, e-mail and
 * SMS, each built from the item's title and URL. onAttach copies the arguments into fields,
 * onCreateView inflates and wires the views, and onActivityCreated binds the text, so the fields
 * are filled before binding. A static field holds one instance from getInstance until onDismiss
 * clears it. Channel taps log to both analytics helpers, except when WhatsApp or Google+ is not
 * installed. Every wired tap dismisses the dialog.
 */
public class SocialSharingDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Holds the single instance returned by getInstance while the dialog is open; onDismiss resets
     * it to null.
     */
    private static SocialSharingDialogFragment mSharingDialog;
    private TextView mTxtTitle, mTxtDate, mTxtShareTitle;
    private String mSharingTitle = "";
    private String mSharingDescription = "";
    private String mSharingUrl = "";
    private String mSharingScreenFrom = "";
    private int mNewsType;
    private long mTimeStamp;

    /**
     * While an instance exists, the bundle is ignored: calling with bundle A and then bundle B
     * before dismissal returns the dialog that still holds A's values.
     */
    public static SocialSharingDialogFragment getInstance(Bundle bundle) {
        if (mSharingDialog == null) {
            mSharingDialog = new SocialSharingDialogFragment();
            mSharingDialog.setArguments(bundle);
        }

        return mSharingDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout supply the dialog's visible
        // shape instead of the default frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.dialog_social_sharing, container, false);
        initView(view);
        return view;
    }

    private void initView(final View view) {
        mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
        mTxtDate = (TextView) view.findViewById(R.id.txt_time);
        mTxtShareTitle = (TextView) view.findViewById(R.id.txt_share_app_title);
        view.findViewById(R.id.txt_whats_app).setOnClickListener(this);
        view.findViewById(R.id.txt_facebook).setOnClickListener(this);
        view.findViewById(R.id.txt_twitter).setOnClickListener(this);
        view.findViewById(R.id.txt_google_plus).setOnClickListener(this);
        view.findViewById(R.id.txt_email).setOnClickListener(this);
        view.findViewById(R.id.txt_message).setOnClickListener(this);
        view.findViewById(R.id.img_close).setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindContents();
        AnalyticsTrackingHelper.trackPageView(getActivity(), "Social");
    }

    private void bindContents() {
        // A non-empty sectionName switches to the generic share heading and hides the news title
        // and date; otherwise the news title and date are shown.
        if (!TextUtils.isEmpty(mSharingScreenFrom)) {
            mTxtTitle.setVisibility(View.GONE);
            mTxtDate.setVisibility(View.GONE);
            mTxtShareTitle.setVisibility(View.VISIBLE);
        } else {
            mTxtTitle.setVisibility(View.VISIBLE);
            mTxtDate.setVisibility(View.VISIBLE);
            mTxtShareTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mSharingTitle)) {
            // The title may contain HTML markup, which is rendered; an empty title leaves the
            // layout's own text in place.
            mTxtTitle.setText(Html.fromHtml(mSharingTitle));
        }
        // mTimeStamp is 0 when "time" was absent from the arguments, and that 0 is still passed to
        // getDateString.
        mTxtDate.setText(Utility.getDateString(mTimeStamp));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reading the arguments here runs before onCreateView and onActivityCreated, which
        // guarantees bindContents sees the filled fields.
        fetchBundle(getArguments());
    }

    private void fetchBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getString("newsTitle") != null) {
                mSharingTitle = bundle.getString("newsTitle");
            }
            if (bundle.getString("url") != null) {
                mSharingUrl = bundle.getString("url");
            }
            if (bundle.getString("description") != null) {
                mSharingDescription = bundle.getString("description");
            }
            if (bundle.getString("sectionName") != null) {
                mSharingScreenFrom = bundle.getString("sectionName");
            }
            // getInt and getLong return 0 when the key is missing, so newsType and time default to
            // 0.
            mNewsType = bundle.getInt("newsType");
            mTimeStamp = bundle.getLong("time");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                dismissDialog();
                break;
            case R.id.txt_whats_app:
                // Checking that the package is installed first matters because setPackage below
                // restricts the intent to WhatsApp, leaving no other app to handle it.
                if (Utility.isAppInstalled(getActivity(), "com.whatsapp")) {
                    sendCleverTapAnalyticsData("whatsapp", mNewsType, mSharingTitle);
                    Intent sendIntent = new Intent();
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the title, a blank line, and then the URL, for example
                    // "Rain" and "u" give "Rain\n\nu"; e-mail and SMS use the same format.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mSharingTitle + "\n\n" + mSharingUrl);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    sendGoogleAnalyticsDetails("whatsApp_sharing", getResources().getString(R.string.whats_app));
                } else {
                    Utility.showToast(getActivity(),
                            getResources().getString(R.string.install_whatsapp));
                }
                dismissDialog();
                break;
            case R.id.txt_facebook:
                sendGoogleAnalyticsDetails("facebook_sharing", getResources().getString(R.string.facebook));
                sendCleverTapAnalyticsData(
                        "Facebook", mNewsType, mSharingTitle);
                Intent intent = new Intent(getActivity(), FacebookSharingActivity.class);
                Bundle bundle = new Bundle();
                // Only the Facebook route passes the title through Utility.convertBytesToString;
                // the other channels use the stored title as it is.
                bundle.putString("newsTitle", Utility.convertBytesToString(mSharingTitle));
                bundle.putString("url", mSharingUrl);
                intent.putExtras(bundle);
                startActivity(intent);
                dismissDialog();
                break;
            case R.id.txt_twitter:
                sendGoogleAnalyticsDetails("twitter_sharing", getResources().getString(R.string.twitter));
                sendCleverTapAnalyticsData("Twitter",
                        mNewsType, mSharingTitle);
                // builder stays null when mSharingUrl is not a valid URL, including the empty
                // default; the composer is then not shown, but the dialog is still dismissed.
                TweetComposer.Builder builder = null;
                try {
                    builder = new TweetComposer.Builder(getActivity())
                            .text(mSharingTitle)
                            .url(new URL(mSharingUrl));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (builder != null) {
                    builder.show();
                }
                dismissDialog();
                break;
            case R.id.txt_google_plus:
                if (Utility.isAppInstalled(getActivity(), "com.google.android.apps.plus")) {
                    sendCleverTapAnalyticsData("GooglePlus",
                            mNewsType, mSharingTitle);
                    sendGoogleAnalyticsDetails("google_plus_sharing", getResources().getString(R.string.google_plus));
                    Intent shareIntent = new PlusShare.Builder(getActivity())
                            .setType("text/plain")
                            .setText(mSharingTitle)
                            .setContentUrl(Uri.parse(mSharingUrl))
                            .getIntent();
                    // The Google+ share screen is started for a result with request code 0.
                    startActivityForResult(shareIntent, 0);
                } else {
                    Utility.showToast(getActivity(), "App not installed");
                }
                dismissDialog();
                break;
            case R.id.txt_email:
                sendCleverTapAnalyticsData("Email",
                        mNewsType, mSharingTitle);
                sendGoogleAnalyticsDetails("email_sharing", getResources().getString(R.string.email));
                // setAction below replaces ACTION_VIEW, so the intent that is started is a
                // text/plain ACTION_SEND with the app name as its subject.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
                sendIntent.setType("text/plain");
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, mSharingTitle + "\n\n" + mSharingUrl);
                startActivity(sendIntent);
                dismissDialog();
                break;
            case R.id.txt_message:
                try {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    // The address part of the smsto URI is empty, so no recipient is preset.
                    smsIntent.setData(Uri.parse("smsto:" + Uri.encode("")));
                    smsIntent.putExtra("sms_body", mSharingTitle + "\n\n" + mSharingUrl);
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.message_app_not_installed));
                }
                // These analytics calls come after the try block, so they run even when no
                // messaging app was found and only the toast was shown.
                sendCleverTapAnalyticsData("Message", mNewsType, mSharingTitle);
                sendGoogleAnalyticsDetails("message_sharing", getResources().getString(R.string.message));
                dismissDialog();
                break;
            default:
                break;

        }
    }

    private void dismissDialog() {
        // getDialog() can be null when the fragment is not showing as a dialog, so this check
        // avoids a NullPointerException.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the static instance lets the next getInstance call build a new dialog from its
        // own bundle.
        mSharingDialog = null;
        super.onDismiss(dialog);
    }

    private void sendGoogleAnalyticsDetails(String action, String label) {
        AnalyticsTrackingHelper.trackEvent(getActivity(), "Social", action, label);
    }

    /**
     * Sends one "share" event whose map holds the channel, a news type label built from mNewsType
     * by Utility.getNewsType, and the title.
     */
    private void sendCleverTapAnalyticsData(String channel, int newsType, String title) {
        HashMap<String, String> actionPropertyMap = new HashMap<>();
        actionPropertyMap.put("channel", channel);
        actionPropertyMap.put("newsType", Utility.getNewsType(mNewsType));
        actionPropertyMap.put("title", title);
        CleverTapAnalyticsHelper.trackEvent(getActivity(), "share", actionPropertyMap);
    }
}
