/*
 * Static UI helpers for tab text colours, screen transitions, styled text, floating-action menus
 * and the dimmed background behind them. The FAB helpers work as a set: setupFloatingActionMenu
 * hooks the menu's expand and collapse callbacks to showFabBackground and hideFabBackground, which
 * animate the background view's alpha and recolour the status bar through fadeStatusBarColor.
 * Tapping the background toggles the menu, so the background and the menu stay in step. The text
 * helpers build SpannableStringBuilder values whose italic, size or bold spans are positioned from
 * character offsets in the formatted string.
 */
package com.zalbeno.prm.go.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.model.Specialty;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class UiUtils {

    /**
     * Duration in milliseconds of the background fade, shared by both show and hide so the two
     * animations mirror each other.
     */
    private static final long FAB_BG_ANIM_TIME = 300;

    public static final int MAX_PROVIDERS_VISIBLE = 5;

    /**
     * Uses the default, non-dark colour set.
     */
    public static ColorStateList getTabColorStateList(Context context) {
        return getTabColorStateList(context, false);
    }
    public static ColorStateList getTabColorStateList(Context context, boolean enableGrayTint) {

        // ColorStateList picks the first row whose states match, so the empty catch-all row must
        // stay last or it would shadow the selected and focused rows.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected}, // selected
                new int[] { android.R.attr.state_focused}, // focused
                new int[] { }
        };
        Resources res = context.getResources();
        // Colours line up by index with the state rows: selected and focused share the selected
        // colour, and every other state gets the disabled colour.
        int[] colors = new int[] {
                res.getColor(enableGrayTint ? R.color.tab_text_color_selected_dark : R.color.tab_text_color_selected),
                res.getColor(enableGrayTint ? R.color.tab_text_color_selected_dark : R.color.tab_text_color_selected),
                res.getColor(enableGrayTint ? R.color.tab_text_color_disabled_dark : R.color.tab_text_color_disabled)
        };

        return new ColorStateList(states, colors);
    }


    /**
     * Same state layout as the overload above, but with caller-supplied colour resources.
     */
    public static ColorStateList getTabColorStateList(Context context, @ColorRes int selectedColorRes,
                                                      @ColorRes int unselectedColorRes) {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected}, // selected
                new int[] { android.R.attr.state_focused}, // focused
                new int[] { }
        };
        Resources res = context.getResources();
        int[] colors = new int[] {
                res.getColor(selectedColorRes),
                res.getColor(selectedColorRes),
                res.getColor(unselectedColorRes)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * The incoming screen slides up from the bottom while the outgoing one fades toward half
     * alpha.
     */
    public static void overrideTransitionWithSlideFromBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.translate_from_bottom, R.anim.alpha_to_half);
    }

    /**
     * Reverses the slide-up transition, so call it when closing a screen opened with the slide-up
     * transition.
     */
    public static void overrideTransitionWithSlideToBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_from_half, R.anim.translate_to_bottom);
    }

    /**
     * Returns just the name when the classification is empty or equal to the name; otherwise
     * formats both and styles the classification part.
     */
    public static SpannableStringBuilder getDetailWithNameAndClassification(Specialty specialty, Context context,
                                                                     boolean makeClassificationSmaller) {
        String name = specialty.getName();
        String classification = specialty.getClassification();

        SpannableStringBuilder spannableStringBuilder;
        if (TextUtils.isEmpty(classification) || TextUtils.equals(classification, name)) {
            spannableStringBuilder = new SpannableStringBuilder(name);
        } else {
            String wholeString = context.getString(R.string.specialty_data_with_classification, name, classification);
            spannableStringBuilder = new SpannableStringBuilder(wholeString);
            StyleSpan style = new StyleSpan(Typeface.ITALIC);
            int nameLength = name.length();
            // The span runs from the end of the name to the end of the formatted string, so it
            // only covers the classification when the format string begins with the name. For
            // example, with a 9-character name, characters 9 onward become italic.
            spannableStringBuilder.setSpan(style, nameLength, wholeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (makeClassificationSmaller) {
                // Same range as the italic span, shrunk to the list subtitle size in pixels.
                int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_list_subtitle);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);

                spannableStringBuilder.setSpan(sizeSpan, nameLength,
                        wholeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Does nothing when the background view is null.
     */
    public static void showFabBackground(final View fabViewBg, final FragmentActivity activity) {
        if (fabViewBg != null) {
            ViewCompat.animate(fabViewBg).alpha(1.0f).setDuration(FAB_BG_ANIM_TIME).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    // The view is made visible when the animation starts so the fade-in from its
                    // current alpha can be seen.
                    view.setVisibility(View.VISIBLE);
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

    /**
     * Does nothing when the background view is null.
     */
    public static void hideFabBackground(final View fabViewBg, @NonNull final FragmentActivity activity) {
        if (fabViewBg != null) {
            ViewCompat.animate(fabViewBg).alpha(0.0f).setDuration(FAB_BG_ANIM_TIME).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    fadeStatusBarColor(activity, R.color.color_primary_dark);
                }

                @Override
                public void onAnimationEnd(View view) {
                    // Set to GONE only after the fade finishes, so the view is not hidden before
                    // it has faded and it stops taking clicks once hidden.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            }).start();
        }
    }

    /**
     * Sets the status bar colour at once, without animation, and only when
     * Utils.isLollipopOrGreater() returns true, because Window.setStatusBarColor exists only from
     * API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void fadeStatusBarColor(FragmentActivity activity, @ColorRes int colorRes) {
        if (Utils.isLollipopOrGreater()) {
            int color = activity.getResources().getColor(colorRes);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static FloatingActionButton createFloatingActionButton(@NonNull Context context,
                                                                  @DrawableRes int drawable, @StringRes int stringResId,
                                                                  @NonNull View.OnClickListener onClickListener) {
        // The button is built with the application context, while the title string is resolved
        // through the passed context; the normal colour is fixed to R.color.ev_blue.
        FloatingActionButton floatingActionButton = new FloatingActionButton(context.getApplicationContext());
        floatingActionButton.setTitle(context.getString(stringResId));
        floatingActionButton.setColorNormalResId(R.color.ev_blue);
        floatingActionButton.setIcon(drawable);
        floatingActionButton.setOnClickListener(onClickListener);
        return floatingActionButton;
    }

    /**
     * Does nothing unless the activity, menu and background view are all non-null.
     */
    public static void setupFloatingActionMenu(final FragmentActivity activity, final FloatingActionsMenu fabMenu, final View fabBg) {
        if (fabBg != null && fabMenu != null && activity != null) {
            fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    showFabBackground(fabBg, activity);
                    // An analytics event is sent on each expansion; collapsing sends none.
                    AnalyticsHelper.sendFabOpenEvent(activity.getApplicationContext());
                }

                @Override
                public void onMenuCollapsed() {
                    hideFabBackground(fabBg, activity);
                }
            });

            // The background is only visible while the menu is expanded, so a tap on it toggles
            // the menu closed, which in turn hides the background through onMenuCollapsed.
            fabBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fabMenu.toggle();
                }
            });
        }
    }

    /**
     * Formats the string resource with the type and date, then bolds everything before the first
     * colon. For example, "Type: Visit" shows "Type" in bold; text without a colon is set plain.
     */
    public static void setPrmActivitySubInfoText(Context context, TextView textView, @StringRes int stringId, String prmType, String date) {
        String type = context.getResources().getString(stringId, prmType, date);
        int offsetToEndBold = type.indexOf(':');
        if (offsetToEndBold > -1) {
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(type);
            // The end offset is exclusive, so the colon itself is not bold.
            spannableStringBuilder.setSpan(style,0, offsetToEndBold, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableStringBuilder);
        } else {
            textView.setText(type);
        }

    }

}
