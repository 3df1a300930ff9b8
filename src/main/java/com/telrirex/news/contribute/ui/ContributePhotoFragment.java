package com.telrirex.news.contribute.ui;

import android.support.v4.app.Fragment;

/**
 * The photo page of ContributeToStoryActivity (type 200). Nothing starts that activity or says
 * what the page holds, so it is empty.
 */
public class ContributePhotoFragment extends Fragment {
}
