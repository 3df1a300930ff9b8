package com.telrirex.news.settings.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrirex.news.R;
import com.telrirex.news.common.ui.BaseFragment;
import com.telrirex.news.common.utils.Utility;

/**
 * Shows the page at the "web_url" argument. Links open in the same view, and the back key goes
 * back through the pages it has shown before it leaves the screen.
 */
public class SettingsWebPageFragment extends BaseFragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_web_page, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this view and are not handed to another app.
        // The spinner is hidden on the first finished page and stays hidden after that.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press goes back one page, not two. With no
                // history left, false lets the activity handle back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back key reaches the key listener only while the page has focus.
        mWebView.requestFocus();
        if (Utility.isInternetOn(getActivity())) {
            mWebView.loadUrl(getArguments().getString(WEB_URL));
        } else {
            // Offline, nothing is loaded; only the spinner is hidden and the alert shown.
            mProgressBar.setVisibility(View.GONE);
            Utility.showNoNetworkAlert(getActivity());
        }
    }
}
