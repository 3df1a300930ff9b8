/*
 * A dialog collects an email, name, subject and message, checks them, and posts them as a form to
 * the configured feedback URL through Volley. onCreate sets an untitled alert style, onCreateView
 * inflates the layout and records a page view, and initView binds the four fields and sends close
 * and send taps to onClick. A send tap runs validateFields first, and only on success does
 * sendFeedBack log analytics, hide the keyboard, and either show the no-network alert or queue the
 * request. A reply closes the dialog and shows the server message if there is one, while an error
 * shows a toast.
 */
package com.telrirex.news.settings.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrirex.news.R;
import com.telrirex.news.common.AnalyticsTrackingHelper;
import com.telrirex.news.common.CleverTapAnalyticsHelper;
import com.telrirex.news.common.ConfigManager;
import com.telrirex.news.common.utils.GsonRequest;
import com.telrirex.news.common.utils.Network;
import com.telrirex.news.common.utils.Utility;
import com.telrirex.news.common.utils.VolleyHelper;
import com.telrirex.news.settings.dto.FeedbackResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * FeedbackDialogFragment is a dialog which has feedback tab where
 * all details are filled by the user and sent details by calling API
 */

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener {

    //Parameters initialisation variables
    private EditText mSubjectEditText;
    /**
     * These are set in initView during onCreateView, and validateFields and sendFeedBack read
     * them, so both rely on the view having been created.
     */
    private EditText mNameEditText;
    private EditText mMessageEditText;
    private EditText mEditEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Style dialog before it is created
        setStyle(STYLE_NO_TITLE, R.style.Base_Theme_AppCompat_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout supply the dialog's visible
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keyboard stays hidden when the dialog first appears, until the user taps a field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final View dialogView = inflater.inflate(R.layout.dialog_fragment_feedback, container, false);
        initView(dialogView);

        // The page view is recorded each time onCreateView runs, not once per fragment.
        AnalyticsTrackingHelper.trackPageView(getActivity(), "Feedback");

        return dialogView;
    }

    //Method to initialize all views and layout of feedback dialog
    private void initView(final View dialogLayout) {
        mSubjectEditText = (EditText) dialogLayout.findViewById(R.id.subject_edit_text);
        mNameEditText = (EditText) dialogLayout.findViewById(R.id.name_edit_text);
        mMessageEditText = (EditText) dialogLayout.findViewById(R.id.message_edit_text);
        mEditEmail = (EditText) dialogLayout.findViewById(R.id.edt_email_text);
        dialogLayout.findViewById(R.id.img_close).setOnClickListener(this);
        dialogLayout.findViewById(R.id.feedback_send_textView).setOnClickListener(this);
    }

    //Method to handle click actions of buttons in feedback tab
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_close:
                // The dialog can be null if the fragment has no dialog at that moment, so dismiss
                // is only called when it exists.
                if (getDialog() != null)
                    getDialog().dismiss();
                break;
            case R.id.feedback_send_textView :
                // Nothing is sent unless all four fields pass, and a failing field shows its own
                // error.
                if (validateFields())
                    sendFeedBack();
                break;
        }
    }

    //Calls API to send feedback details and shows dialog after
    //submission is done
    private void sendFeedBack() {
        // Both analytics events fire on every tap that passes validation, before the network
        // check, so an offline attempt is still counted.
        HashMap<String, String> eventvalue = new HashMap<String, String>();
        eventvalue.put("feedback", "Feedback_Tapped");
        CleverTapAnalyticsHelper.trackEvent(getActivity(), "settingsChanged", eventvalue);
        AnalyticsTrackingHelper.trackEvent(getActivity(),
                "Feedback",
                "Feedback_Tapped",
                "");
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any alert or toast appears, so it does not cover them.
        imm.hideSoftInputFromWindow(mMessageEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mSubjectEditText.getWindowToken(), 0);

        // When offline, no request is queued and the dialog stays open with the text intact.
        if (!Network.isAvailable(getActivity())) {
            Utility.showNoNetworkAlert(getActivity());
        } else {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            // These keys are the lowercase form names sent to the server, and they differ from the
            // FeedbackRequest field names.
            Map<String, String> params = new HashMap<String, String>();
            params.put("emailID", mEditEmail.getText().toString());
            params.put("name", mNameEditText.getText().toString());
            params.put("message", mMessageEditText.getText().toString());
            params.put("subject", mSubjectEditText.getText().toString());

            // The feedback URL is read from the configuration at send time, not cached in the
            // fragment.
            GsonRequest<FeedbackResponse> gsonRequest = new GsonRequest<FeedbackResponse>(getActivity(), Request.Method.POST,
                    FeedbackResponse.class, ConfigManager.getInstance().getConfiguration().customAPI.feedbackUrl,
                    new Response.Listener<FeedbackResponse>() {
                        @Override
                        public void onResponse(FeedbackResponse feedbackResponse) {
                            // The reply can arrive after the dialog was closed or the activity
                            // detached, and getString or dismiss on a detached fragment throws
                            // IllegalStateException, so the callback returns early.
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }
                            dismiss();
                            // An empty or null server message closes the dialog with no alert.
                            if (!TextUtils.isEmpty(feedbackResponse.message)) {
                                Utility.displayAlertDialog(getActivity(), getString(R.string.app_name),
                                        feedbackResponse.message, getResources().getString(R.string.ok_text), null);
                            }
                        }
                    }
                    , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Same guard as onResponse; on error the dialog stays open with the
                            // typed text, and the user is told to try again.
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }
                            Utility.showToast(getActivity(), getString(R.string.loading_error));
                        }
                    }
                    , headers, params);

            // The request runs asynchronously, so this method returns at once and the callbacks
            // above run later.
            VolleyHelper.getInstance(getActivity()).addToRequestQueue(gsonRequest);
        }
    }

    //Checks that the fields filled by user are valid or display error message accordingly
    private boolean validateFields() {
        // Fields are checked in a fixed order: email, name, subject, message. Only the first
        // failure gets an error. For example, an empty name and an empty subject mark only the
        // name. An empty email skips the validator call through short-circuit evaluation.
        if (TextUtils.isEmpty(mEditEmail.getText().toString())
                || !Utility.emailValidator(mEditEmail.getText().toString())) {
            Utility.setErrorMsg(mEditEmail, getString(R.string.valid_email_address));
        }else if (TextUtils.isEmpty(mNameEditText.getText().toString())) {
            Utility.setErrorMsg(mNameEditText, getString(R.string.feedback_enter_name));
        } else if (TextUtils.isEmpty(mSubjectEditText.getText().toString())) {
            Utility.setErrorMsg(mSubjectEditText, getString(R.string.feedback_enter_subject));
        } else if (TextUtils.isEmpty(mMessageEditText.getText().toString())) {
            Utility.setErrorMsg(mMessageEditText, getString(R.string.feedback_enter_message));
        } else
            return true;

        // Every error branch falls through to here.
        return false;
    }
}
