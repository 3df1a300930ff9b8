/*
 * Supplies a fixed three-page pager of FavoriteFragment instances, one for each kind of saved
 * content. getItem builds a new fragment whose "newsType" argument is "news", "photo" or "video"
 * by page index. getPageTitle reads the matching label from favoritePage, so both depend on the
 * same order from 0 to 2.
 */
package com.telrirex.news.stories.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrirex.news.common.utils.Constants;
import com.telrirex.news.stories.ui.FavoriteFragment;

public class FavoritePagerAdapter extends FragmentStatePagerAdapter implements Constants.BundleKeys{

    private String[] favoritePage = {"News","Photo","Video"};
    public FavoritePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must stay equal to the length of favoritePage and to the cases in getItem.
        return 3;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new FavoriteFragment();
        Bundle bundle = new Bundle();
        switch (i){
            case 0:
                bundle.putString("newsType", "news");
                break;
            case 1:
                bundle.putString("newsType", "photo");
                break;
            case 2:
                bundle.putString("newsType", "video");
                break;
        }
        fragment.setArguments(bundle);
        return fragment;

    }


    @Override
    public CharSequence getPageTitle(int position) {
        return favoritePage[position];
    }
}
