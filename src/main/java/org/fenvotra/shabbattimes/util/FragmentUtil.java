/*
 * Wraps FragmentManager transactions for adding, replacing, showing and removing fragments and
 * dialogs. Most methods first look up a fragment by tag and remove it in the same transaction as
 * the new add, so a tag keeps at most one fragment added through these methods. The replace
 * variants and replaceInfoSectionLayout with addBackStack set record back stack entries, which
 * popBackStack and clearFragmentBackStack later undo. Every commit is queued for the manager to
 * run later, not run at once.
 */
package org.fenvotra.shabbattimes.util;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtil {
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog_tag";
    public static final String TAG = "FragmentUtil";

    /**
     * Replaces a child fragment
     *
     * @param context
     * @param fragmentManager
     * @param newFragment the new fragment
     */

    public static void replaceFragmentToLayout(final Context context, final int containerId,
                                               final FragmentManager fragmentManager,
                                               final Fragment newFragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The old fragment is removed in the same transaction as the add, so the swap happens as
        // one step.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        // add, not replace, so other fragments already in the container stay in place; only the
        // one with this tag is swapped.
        transaction.add(containerId, newFragment, tag);
        // Plain commit() throws IllegalStateException if the host has already saved its state.
        transaction.commit();
    }

    /**
     * Works like replaceFragmentToLayout but slides the views and can record the swap. Pressing
     * back then undoes both the removal and the add together.
     */
    public static void replaceInfoSectionLayout(final Context context, final int containerId,
                                                final FragmentManager fragmentManager,
                                                final Fragment newFragment, String tag,
                                                boolean addBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // enter fragment sliding in from the left, exit fragment sliding out to the right
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.add(containerId, newFragment, tag);
        // The entry is unnamed, so it can only be popped by position or by clearing the whole
        // stack.
        if (addBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }


    /**
     * Adds a child fragment.
     *
     * @param containerId     the fragment container id in which to add the fragment
     * @param fragmentManager
     * @param newFragment     the new fragment
     */
    public static void addFragmentToLayout(final int containerId,
                                           final FragmentManager fragmentManager,
                                           final Fragment newFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The lookup uses the literal tag "TAG", not a caller-given tag, so only a fragment added
        // earlier by this method is found.
        Fragment fragment = fragmentManager.findFragmentByTag("TAG");
        if (fragment != null) {
            transaction.remove(fragment);
            // The removal is committed as its own transaction. It is queued before transactionAdd,
            // so it runs first.
            transaction.commit();
        }

        FragmentTransaction transactionAdd = fragmentManager.beginTransaction();
        transactionAdd.add(containerId, newFragment, "TAG");
        transactionAdd.commit();
    }


    /**
     * A null manager is ignored. Any exception thrown while building or committing the removal is
     * caught, and the method returns normally.
     */
    public static void removeDialogFragment(String tag, FragmentManager fragmentManager) {
        if(fragmentManager == null) {
            return;
        }

        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final Fragment dialog = fragmentManager.findFragmentByTag(tag);
            // isAdded() skips a fragment that is found but is not currently attached.
            if (dialog != null && dialog.isAdded()) {
                transaction.remove(dialog);
            }
            // commitAllowingStateLoss runs even after onSaveInstanceState. The removal may then be
            // lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    public static void showDialogFragment(DialogFragment dialogFragment, String tag,
                                          FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        // No container id is given, so the DialogFragment is added without a view slot and shows
        // itself as a dialog.
        fragmentTransaction.add(dialogFragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces a parent container fragment
     *
     * @param fragmentManager
     * @param containerId     the fragment container id in which to add the fragment
     * @param newFragment     the new fragment
     */
    public static void replaceFragment(final FragmentManager fragmentManager,
                                       final int containerId, final Fragment newFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment in the container, not just one tag. The entry is named
        // "TAG", so back undoes the swap.
        transaction.replace(containerId, newFragment);
        transaction.addToBackStack("TAG");
        transaction.commit();
    }

    public static void replaceFragment(final FragmentManager fragmentManager,
                                       final int containerId, final Fragment newFragment,
                                       int enterAnim, int exitAnim){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.replace(containerId, newFragment);

        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * pops the back stack.
     *
     * @param activity the parent activity
     */
    public static void popBackStack(final FragmentActivity activity) {
        // Pops only the top entry, and does so asynchronously. With an empty back stack nothing
        // changes.
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * clear fragment back stack
     *
     * @param fragmentManager
     */
    public static void clearFragmentBackStack(FragmentManager fragmentManager) {
        // A null name with INCLUSIVE pops every entry, returning to the state before the first
        // recorded transaction.
        fragmentManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
