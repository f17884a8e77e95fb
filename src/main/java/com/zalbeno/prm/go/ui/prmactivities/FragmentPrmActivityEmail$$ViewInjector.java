/*
 * Binds the fragment's five view fields to views in the inflated layout, after the base presenter
 * fragment binds its own fields, and clears them again in reset. inject runs once the layout
 * exists; reset nulls the fields so the fragment drops its references to destroyed views.
 */
package com.zalbeno.prm.go.ui.prmactivities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.ui.BasePresenterFragment$$ViewInjector;
import com.zalbeno.prm.go.widget.PrmEmailConfirmationView;
import com.zalbeno.prm.go.widget.PrmEmailEditText;

/**
 * Injects and resets the views of {@link FragmentPrmActivityEmail}.
 */
public class FragmentPrmActivityEmail$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FragmentPrmActivityEmail target, Object source) {
    BasePresenterFragment$$ViewInjector.inject(finder, target, source);

    View view;

    // findRequiredView fails with the given field description when an id is absent, so the layout
    // must contain all five ids.
    view = finder.findRequiredView(source, R.id.activity_email_field_to, "field 'mFieldTo'");
    target.mFieldTo = (PrmEmailEditText) view;

    view = finder.findRequiredView(source, R.id.activity_email_field_cc, "field 'mFieldCc'");
    target.mFieldCc = (PrmEmailEditText) view;

    view = finder.findRequiredView(source, R.id.activity_email_field_body, "field 'mFieldBody'");
    target.mFieldBody = (TextView) view;

    view = finder.findRequiredView(source, R.id.activity_email_field_subject, "field 'mFieldSubject'");
    target.mFieldSubject = (TextView) view;

    view = finder.findRequiredView(source, R.id.activity_email_confirmation_view, "field 'mConfirmationView'");
    target.mConfirmationView = (PrmEmailConfirmationView) view;
  }

  /**
   * Follows the same order as inject: base fields first, then this class's fields.
   */
  public static void reset(FragmentPrmActivityEmail target) {
    BasePresenterFragment$$ViewInjector.reset(target);

    target.mFieldTo = null;
    target.mFieldCc = null;
    target.mFieldBody = null;
    target.mFieldSubject = null;
    target.mConfirmationView = null;
  }
}
