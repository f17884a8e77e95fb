/*
 * Shows the email tied to a custom PRM activity, lets the user edit its recipients and body, and
 * submits it through a presenter. The activity arrives in the arguments, and onCreate validates it
 * and obtains the presenter, whose tag is built from the activity's type and id. onActivityCreated
 * requests the email, and onPrmEmailDataLoaded stores it, enables the address fields and shows the
 * done action. Pressing done rebuilds the email from the fields and hands it to the presenter.
 * onPrmEmailUploaded then shows the confirmation view, which finishes the host when it is hidden,
 * or it shows an error dialog.
 */
package com.zalbeno.prm.go.ui.prmactivities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.PrmEmail;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.presenters.IPrmEmailPresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.presenters.PrmEmailPresenter;
import com.zalbeno.prm.go.ui.BasePresenterFragment;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmEmailView;
import com.zalbeno.prm.go.widget.PrmEmailConfirmationView;
import com.zalbeno.prm.go.widget.PrmEmailEditText;

import java.util.List;

import timber.log.Timber;

public class FragmentPrmActivityEmail extends BasePresenterFragment<PrmEmailView, IPrmEmailPresenter<PrmEmailView>> implements PrmEmailView {
  public static final String TAG = "FragmentPrmActivityEmail";

  @InjectView(R.id.activity_email_field_to) PrmEmailEditText mFieldTo;
  @InjectView(R.id.activity_email_field_cc) PrmEmailEditText mFieldCc;
  @InjectView(R.id.activity_email_field_body) TextView mFieldBody;
  @InjectView(R.id.activity_email_field_subject) TextView mFieldSubject;
  @InjectView(R.id.activity_email_confirmation_view) PrmEmailConfirmationView mConfirmationView;
  /**
   * Holds the cached presenter; getPresenter() is called only while this field is still null.
   */
  private IPrmEmailPresenter mPresenter;

  @NonNull private IPrmCustomActivity mPrmActivity;
  /**
   * Stays null until the presenter reports loaded data; whether it is set decides the done
   * action's visibility and whether a submit happens.
   */
  @Nullable private PrmEmail mPrmEmail;

  public FragmentPrmActivityEmail() {
    // Empty Constructor
  }

  /**
   * Use this factory; the bare constructor leaves no arguments, and onCreate then throws.
   */
  public static FragmentPrmActivityEmail newInstance(@NonNull IPrmCustomActivity activity) {
    FragmentPrmActivityEmail frag = new FragmentPrmActivityEmail();
    Bundle args = new Bundle();
    args.putParcelable("prm_activity", activity);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Bundle args = getArguments();
    if (args != null) {
      mPrmActivity = args.getParcelable("prm_activity");
    }

    // Throws IllegalStateException before super.onCreate when the arguments were missing or held
    // no activity.
    validateRequiredParameters();

    super.onCreate(savedInstanceState);

    if (mPresenter == null) {
      mPresenter = getPresenter();
    }

    // Notify the Android framework that we would like to receive menu option callbacks.
    setHasOptionsMenu(true);
  }

  @Override
  protected String getPresenterTag() {
    // For example, a type that prints as X with id 42 gives the tag
    // "FragmentPrmActivityEmail;type:X;id:42".
    return TAG + ";type:" + mPrmActivity.getPrmActivityType() + ";id:" + mPrmActivity.getId();
  }

  @Override
  protected PresenterFactory<IPrmEmailPresenter<PrmEmailView>> getPresenterFactory() {
    return new PresenterFactory<IPrmEmailPresenter<PrmEmailView>>() {
      @NonNull
      @Override
      public IPrmEmailPresenter<PrmEmailView> createPresenter() {
        return new PrmEmailPresenter();
      }
    };
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_prm_activity_email, container, false);
    ButterKnife.inject(this, v);

    // Fields stay disabled until the email data is loaded
    mFieldTo.setEnabled(false);
    mFieldCc.setEnabled(false);

    // STATE_SUCCESS is the confirmation state of the confirmation view
    mConfirmationView.setState(PrmEmailConfirmationView.STATE_SUCCESS);
    mConfirmationView.setOnVisibilityChangeListener(new PrmEmailConfirmationView.OnVisibilityChangeListener() {
      @Override
      public void visible(int state) {
      }

      @Override
      public void hidden(int state) {
        // Only a hide in the success state closes the host, so a hide in any other state leaves
        // the screen open.
        if (state == PrmEmailConfirmationView.STATE_SUCCESS) {
          // Leave the activity once the confirmation is hidden
          FragmentPrmActivityEmail.this.mActivity.finish();
        }
      }
    });


    return v;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // This runs after onCreateView, so the view fields are already bound even if the presenter
    // answers at once.
    mPresenter.getPrmEmailDetails(mPrmActivity);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // The done button is only shown once the email has been loaded
    MenuItem doneItem = menu.findItem(R.id.action_done);
    if (doneItem != null) {
      doneItem.setVisible(mPrmEmail != null);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_done, menu);
  }

  /**
   * Returns true for the home and done items and the superclass result for any other id.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean success = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        mActivity.finish();
        break;
      case R.id.action_done:
        onDoneClicked();
        break;
      default:
        success = super.onOptionsItemSelected(item);
    }
    return success;
  }

  private void validateRequiredParameters() {
    if (mPrmActivity == null) {
      throw new IllegalStateException("You must pass in a " + IPrmCustomActivity.class.getSimpleName() + " object in order to start " + FragmentPrmActivityEmail.class.getSimpleName());
    }
  }

  @Override
  public void onPrmEmailDataLoaded(PrmEmail prmEmail) {
    mPrmEmail = prmEmail;

    // A null result clears mPrmEmail, so done does nothing, but the fields keep their current
    // enabled state and the menu is not refreshed.
    if (prmEmail != null) {
      // We found the email, invalidate the options menu to we can show the done button
      invalidateOptionsMenu();

      // Enable to fields and then display the data
      mFieldTo.setEnabled(true);
      mFieldCc.setEnabled(true);

      mFieldSubject.setText(prmEmail.getSubject());
      mFieldBody.setText(prmEmail.getComments());

      mFieldTo.setEmails(mPrmEmail.getToAddresses());
      mFieldCc.setEmails(mPrmEmail.getCcAddresses());
    }
  }

  @Override
  public void onPrmEmailUploaded(PrmEmail prmEmail, boolean success, @Nullable String errorMessage) {
    // A failure whose message is null or empty shows nothing to the user.
    if (success) {
      // Show the confirmation UI
      mConfirmationView.show(PrmEmailConfirmationView.STATE_SUCCESS);
    } else if (!TextUtils.isEmpty(errorMessage)) {
      new AlertDialog.Builder(mActivity)
          .setTitle(R.string.activity_email_sent_error_title)
          .setMessage(errorMessage)
          .setPositiveButton(R.string.activity_email_sent_error_action_text, null)
          .show();
    }
  }

  private void onDoneClicked() {
    if (mPrmEmail == null) {
      Timber.d("PRM Item was null when user clicked on the done button.");
      return;
    }

    // Hide the keyboard if we need to
    Utils.closeKeyboard(mFieldBody, mActivity);

    List<String> toAddresses = mFieldTo.getEmails();
    List<String> ccAddresses = mFieldCc.getEmails();
    // Submission is blocked only when both lists are empty; for example, no To address with one Cc
    // address still goes through.
    if (isInvalidEmailSet(toAddresses) && isInvalidEmailSet(ccAddresses)) {
      Utils.performShakeOnView(mActivity, mFieldTo);
      Utils.performShakeOnView(mActivity, mFieldCc);

      Utils.closeKeyboard(mFieldTo, mActivity);

      SnackUtils.make(mActivity)
          .text(R.string.activity_email_error_to_address)
          .show();
      return;
    }

    String body = mFieldBody.getText().toString();
    // Replaces the stored email with one built from the edited recipients and body, so a later
    // done press starts from these values; the subject view is never read back.
    mPrmEmail = mPrmEmail.clone(toAddresses, ccAddresses, body);

    // Ask the presenter to submit the email
    mPresenter.submitPrmEmail(mPrmEmail, mPrmActivity);
  }

  private boolean isInvalidEmailSet(@Nullable List<String> emails) {
    // A null list and an empty list both count as invalid.
    return emails == null || emails.size() == 0;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the injected view references once the view hierarchy is torn down, so the fragment
    // keeps no destroyed views.
    ButterKnife.reset(this);
  }
}
