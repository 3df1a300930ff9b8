/*
 * Wraps the fragment transactions the screens share. Every commit uses commitAllowingStateLoss, so
 * it does not fail when it runs after the activity saved its state. replaceFragment adds no
 * back-stack entry, while replaceAndAddFragment adds one so that Back returns to the previous
 * fragment.
 */
package com.telrirex.news.common.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transactions shared by the screens. Commits allow state loss, because they often run
 * from network callbacks that can arrive after the activity saved its state.
 */
public class FragmentHelper {

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        // A null tag means the fragment cannot be found by tag later.
        replaceFragment(activity, fragment, containerId, null);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int containerId, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public static void replaceAndAddFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        // The back-stack entry has no name, so Back undoes this single replacement.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public static void popBackStackImmediate(FragmentActivity activity) {
        // Pops one entry at once instead of waiting for the next scheduled pass.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    public static void replaceChildFragment(Fragment parent, int containerId, Fragment child) {
        // Uses the parent's child manager, so the child lives and is saved with the parent
        // fragment.
        parent.getChildFragmentManager().beginTransaction()
                .replace(containerId, child).commitAllowingStateLoss();
    }

    public static void showDialogFragment(FragmentManager manager, DialogFragment dialogFragment, String tag) {
        // The dialog is added with no container and shows as a dialog; the tag lets it be found
        // later.
        manager.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
    }
}
