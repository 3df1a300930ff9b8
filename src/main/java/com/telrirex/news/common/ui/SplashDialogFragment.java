/*
 * Full-screen, frameless splash dialog that only inflates the splash layout and holds its image
 * view for the dialog's lifetime.
 */
package com.telrirex.news.common.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrirex.news.R;

public class SplashDialogFragment extends DialogFragment{

    private ImageView mSplashImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate because it must come before the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.SplashScreenTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_splash_screen, container, false);
        mSplashImg = (ImageView) rootView.findViewById(R.id.image);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the image view reference when the fragment is destroyed.
        mSplashImg = null;
    }
}
