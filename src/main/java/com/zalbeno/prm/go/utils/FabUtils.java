/*
 * Helpers for screens with a FloatingActionsMenu: bottom padding so content can scroll clear of
 * the buttons, and a dimming background view that fades in when the menu expands and out when it
 * collapses, tinting the status bar to match. setupFloatingActionMenu wires these fades to the
 * menu's expand and collapse events and makes a tap on the background toggle the menu. The
 * add…ButtonToFab methods build a button with createFloatingActionButton and append it to the
 * menu. Unless a listener is supplied, the button posts a CreateNewActivityEvent on the bus,
 * reports the tap to analytics and collapses the menu.
 */
package com.zalbeno.prm.go.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.CreateNewActivityEvent;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FabUtils {

    /**
     * Method to set a view to the default fab padding. Use this method on any activity or fragment
     * of the same hierarchy that has a FAB.
     *
     * @param context the fragment's or activity's context.
     * @param rootView the root view of the widget whose padding
     *                 should be set to avoid overlapping with a fab menu.
     */
    public static void setFabPadding(final Context context, final View rootView) {
        // -1 is below the >= 0 test in the overload, so the dimension resource is used.
        setFabPadding(context, rootView, -1);
    }

    public static void setFabPadding(final Context context, final View rootView, int bottomOverride) {
        // An override of 0 is honoured and removes the bottom padding; only negative values fall
        // back to fab_container_padding_bottom.
        final int paddingBottom = (bottomOverride >= 0) ? bottomOverride :
                context.getResources().getDimensionPixelOffset(R.dimen.fab_container_padding_bottom);

        // Apply padding to the bottom of the scroll view to avoid overlapping with the fab
        rootView.setPadding(rootView.getPaddingLeft(),
                rootView.getPaddingTop(),
                rootView.getPaddingRight(),
                paddingBottom);
    }

    /**
     * Duration in milliseconds of both the fade-in and the fade-out.
     */
    private static final long FAB_BG_ANIM_TIME = 300;

    public static void showFabBackground(final View fabViewBg, final FragmentActivity activity) {
        if (fabViewBg != null) {
            // A null view is ignored, so screens without a background view can still call this.
            ViewCompat.animate(fabViewBg)
                    .alpha(1.0f)
                    .setDuration(FAB_BG_ANIM_TIME)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            // The view must be visible when the fade starts, because
                            // hideFabBackground leaves it GONE, and an alpha change on a GONE view
                            // shows nothing.
                            view.setVisibility(View.VISIBLE);
                            // The status bar colour switches at once when the fade starts; it is
                            // not animated.
                            fadeStatusBarColor(activity, R.color.fab_bg);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
        }
    }

    public static void hideFabBackground(final View fabViewBg, @NonNull final FragmentActivity activity) {
        if (fabViewBg != null) {
            // Starting this on the same view takes over the animator that a running fade-in was
            // using.
            ViewCompat.animate(fabViewBg)
                    .alpha(0.0f)
                    .setDuration(FAB_BG_ANIM_TIME)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            // Restores the theme's dark primary colour at the start of the
                            // fade-out.
                            fadeStatusBarColor(activity, R.color.color_primary_dark);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // GONE only after the fade finishes, so the dimming stays visible
                            // while alpha drops. Once gone, the view no longer takes taps or
                            // layout space.
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void fadeStatusBarColor(FragmentActivity activity, @ColorRes int color) {
        // Window.setStatusBarColor exists only from Lollipop on; @TargetApi only silences lint,
        // and this check is what skips older devices.
        if (Utils.isLollipopOrGreater()) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        }

    }

    public static FloatingActionButton createFloatingActionButton(@NonNull Context context,
                                                                  @DrawableRes int icon,
                                                                  @StringRes int stringResId,
                                                                  @NonNull View.OnClickListener clickListener) {

        // Built with the application context, so the button does not pick up the activity's theme.
        FloatingActionButton fab = new FloatingActionButton(context.getApplicationContext());
        fab.setTitle(context.getString(stringResId));
        // Every button made here gets the same normal colour.
        fab.setColorNormalResId(R.color.ev_blue);
        fab.setIcon(icon);
        fab.setOnClickListener(clickListener);

        return fab;
    }

    public static void setupFloatingActionMenu(final FragmentActivity activity, final FloatingActionsMenu fabMenu, final View fabBg) {
        // All three must be non-null, otherwise neither listener is attached and the background
        // never appears.
        if (fabBg != null && fabMenu != null && activity != null) {
            fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    showFabBackground(fabBg, activity);
                }

                @Override
                public void onMenuCollapsed() {
                    hideFabBackground(fabBg, activity);
                }
            });

            fabBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling from the expanded state collapses the menu, which fires
                    // onMenuCollapsed and fades the background out.
                    fabMenu.toggle();
                }
            });
        }
    }

    public static void addCallButtonToFab(final BaseActivity baseActivity,
                                          final FloatingActionsMenu fabMenu,
                                          final PrmActivityHost activityHost,
                                          final View.OnClickListener listener) {
        // A null listener selects the built-in behaviour below; any other listener replaces it
        // entirely, including the menu collapse.
        FloatingActionButton callFab = createFloatingActionButton(baseActivity,
                R.drawable.ic_action_fab_call,
                R.string.fab_action_log_call,
                listener == null ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Other parts of the app react through the bus event; this class does not
                        // start the activity itself.
                        BusProvider.post(CreateNewActivityEvent.createCall());
                        AnalyticsHelper.sendFabClickEvent(baseActivity, "Call");
                        // Collapsing fires onMenuCollapsed, which hides the background if
                        // setupFloatingActionMenu wired this menu.
                        fabMenu.collapse();
                    }
                } : listener);
        fabMenu.addButton(callFab);
    }

    public static void addNoteButtonToFab(final BaseActivity baseActivity,
                                          final FloatingActionsMenu fabMenu,
                                          final PrmActivityHost activityHost,
                                          final View.OnClickListener listener) {
        // Same pattern as the call button, but it posts a note event and reports "Note" to
        // analytics.
        final FloatingActionButton noteFab = createFloatingActionButton(baseActivity,
                R.drawable.ic_action_fab_note,
                R.string.fab_action_log_note,
                listener == null ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.post(CreateNewActivityEvent.createNote());
                        AnalyticsHelper.sendFabClickEvent(baseActivity, "Note");
                        fabMenu.collapse();
                    }
                } : listener);
        fabMenu.addButton(noteFab);
    }

    public static void addTaskButtonToFab(final BaseActivity baseActivity,
                                          final FloatingActionsMenu fabMenu,
                                          final PrmActivityHost activityHost,
                                          final View.OnClickListener listener) {
        // Same pattern again, with the task event and the "Task" analytics label.
        final FloatingActionButton taskFab = createFloatingActionButton(baseActivity,
                R.drawable.ic_action_fab_task,
                R.string.fab_action_log_task,
                listener == null ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.post(CreateNewActivityEvent.createTask());
                        AnalyticsHelper.sendFabClickEvent(baseActivity, "Task");
                        fabMenu.collapse();
                    }
                } : listener);
        fabMenu.addButton(taskFab);
    }

    public static void addIssueButtonToFab(final BaseActivity baseActivity,
                                            final FloatingActionsMenu fabMenu,
                                            final PrmActivityHost activityHost,
                                            final View.OnClickListener listener) {
        // Same pattern, posting the issue event and reporting "Issue".
        final FloatingActionButton issueFab = createFloatingActionButton(baseActivity,
                R.drawable.ic_action_fab_issue,
                R.string.fab_action_log_issue,
                listener == null ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.post(CreateNewActivityEvent.createIssue());
                        AnalyticsHelper.sendFabClickEvent(baseActivity, "Issue");
                        fabMenu.collapse();
                    }
                } : listener);
        fabMenu.addButton(issueFab);
    }
}
