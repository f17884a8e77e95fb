/*
 * Commits fragment remove, replace and add transactions on a FragmentManager. Each short overload
 * fills in one default and calls the next longer one, down to the full overload, which gets a
 * configured transaction from begin and then replaces or adds into the container. commit()
 * schedules the transaction rather than running it, so the fragment is not in place yet when a
 * method returns, and it throws IllegalStateException if the host has already saved its state.
 */
package com.ixlato.lib.component.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalbeno.prm.go.R;

/**
 * Fragment transaction helpers. Overloads without a container use R.id.fragment_container, and
 * those without animations slide in from the right and out to the left (reversed on pop). An
 * animate flag left out means animate; a fragment added to the back stack is entered under its tag.
 */
public final class ActivityUtils {

    /**
     * The private constructor keeps this a static-only helper.
     */
    private ActivityUtils() {
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        // A null fragment is ignored, so a lookup result that may be null can be passed straight
        // in.
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack) {
        // With a null tag the fragment cannot be found by tag later, and its back stack entry has
        // no name.
        replaceFragment(fragmentManager, fragment, null, addToBackStack);
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, String tag, boolean addToBackStack) {
        replaceFragment(fragmentManager, fragment, tag, addToBackStack, true);
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, String tag, boolean addToBackStack,
                                       boolean animate) {
        // The four animations go in setCustomAnimations order: enter, exit, pop enter, pop exit,
        // so popping slides the old fragment back in from the left.
        replaceFragment(fragmentManager, R.id.fragment_container, fragment, tag, addToBackStack, animate,
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag,
                                       boolean addToBackStack, boolean animate, int enterAnim, int exitAnim,
                                       int popEnterAnim, int popExitAnim) {
        FragmentTransaction transaction = begin(fragmentManager, tag, addToBackStack, animate,
                enterAnim, exitAnim, popEnterAnim, popExitAnim);
        // replace removes the fragments currently in containerId before adding this one, whereas
        // addFragment leaves them and stacks the new one on top.
        transaction.replace(containerId, fragment, tag);
        transaction.commit();
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack) {
        addFragment(fragmentManager, fragment, null, addToBackStack);
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag, boolean addToBackStack) {
        addFragment(fragmentManager, fragment, tag, addToBackStack, true);
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag, boolean addToBackStack,
                                   boolean animate) {
        addFragment(fragmentManager, R.id.fragment_container, fragment, tag, addToBackStack, animate,
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void addFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag,
                                   boolean addToBackStack, boolean animate, int enterAnim, int exitAnim,
                                   int popEnterAnim, int popExitAnim) {
        FragmentTransaction transaction = begin(fragmentManager, tag, addToBackStack, animate,
                enterAnim, exitAnim, popEnterAnim, popExitAnim);
        transaction.add(containerId, fragment, tag);
        transaction.commit();
    }

    private static FragmentTransaction begin(FragmentManager fragmentManager, String tag, boolean addToBackStack,
                                             boolean animate, int enterAnim, int exitAnim,
                                             int popEnterAnim, int popExitAnim) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With animate false no custom animations are set on the transaction, and the four
        // animation ids are ignored.
        if (animate) {
            transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        }
        if (addToBackStack) {
            // The back stack entry gets the same name as the fragment tag, so popBackStack with
            // that tag can return to this transaction.
            transaction.addToBackStack(tag);
        }
        return transaction;
    }
}
