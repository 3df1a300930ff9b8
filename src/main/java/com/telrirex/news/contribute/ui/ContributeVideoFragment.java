package com.telrirex.news.contribute.ui;

import android.support.v4.app.Fragment;

/**
 * The video page of ContributeToStoryActivity (type 300). Nothing starts that activity or says
 * what the page holds, so it is empty.
 */
public class ContributeVideoFragment extends Fragment {
}
