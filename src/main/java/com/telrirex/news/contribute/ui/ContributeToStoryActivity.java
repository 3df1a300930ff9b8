/*
 * Hosts one contribution screen, choosing the text, photo or video fragment from the int extra
 * "contribute_story" and placing it in the fragment container under a single shared tag.
 */
package com.telrirex.news.contribute.ui;

import android.os.Bundle;

import com.telrirex.news.R;
import com.telrirex.news.common.ui.BaseActivity;
import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.common.utils.FragmentHelper;
import com.telrirex.news.common.utils.Utility;

public class ContributeToStoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_contribute_to_story);
        Utility.setLollipopStatusBar(this, R.color.color_primary_dark);
        initView();
    }

    private void initView() {
        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null){
            // A bundle without this key falls back to the text fragment; with no extras at all, or
            // an unknown type, no fragment is added and the container stays empty.
            int type = mBundle.getInt("contribute_story",Constants.ContributeType.CONTRIBUTE_TEXT);
            // 100 = text, 200 = photo, 300 = video
            switch (type){
                case Constants.ContributeType.CONTRIBUTE_TEXT:
                    // Every branch replaces the fragment under the same tag, so at most one
                    // contribution fragment is placed here at a time.
                    FragmentHelper.replaceFragment(this,new ContributeTextFragment(),R.id.fragment_container,"contribute_to_story");
                    break;
                case Constants.ContributeType.CONTRIBUTE_PHOTO:
                    FragmentHelper.replaceFragment(this,new ContributePhotoFragment(),R.id.fragment_container,"contribute_to_story");
                    break;
                case Constants.ContributeType.CONTRIBUTE_VIDEO:
                    FragmentHelper.replaceFragment(this,new ContributeVideoFragment(),R.id.fragment_container,"contribute_to_story");
                    break;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
