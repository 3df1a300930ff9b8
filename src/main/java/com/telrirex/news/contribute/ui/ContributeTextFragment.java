package com.telrirex.news.contribute.ui;

import android.support.v4.app.Fragment;

/**
 * The text page of ContributeToStoryActivity (type 100). Nothing starts that activity or says
 * what the page holds, so it is empty.
 */
public class ContributeTextFragment extends Fragment {
}
