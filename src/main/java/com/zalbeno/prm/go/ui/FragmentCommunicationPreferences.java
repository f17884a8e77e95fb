/*
 * Shows whether a provider is marked do-not-call or has opted out of email and fax, one yes or no
 * line each. onCreate reads the provider from the arguments under "provider" and fails fast if it
 * is absent. onCreateView then binds the views and fills each status line.
 */
package com.zalbeno.prm.go.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.widget.DetailCard;

/**
 * Fragment representing the view of communication preferences of a {@link Provider}.
 */
public class FragmentCommunicationPreferences extends BaseFragment {
	public static final String TAG = "FragmentCommunicationPreferences";
	@InjectView(R.id.comm_pref_detail_card)
	DetailCard mCommPrefDetailCard;
	@InjectView(R.id.comm_pref_tv_call_status)
	TextView mTvCallStatus;
	@InjectView(R.id.comm_pref_tv_email_status)
	TextView mTvEmailStatus;
	@InjectView(R.id.comm_pref_tv_fax_status)
	TextView mTvFaxStatus;

	private Provider mProvider;

	/**
	 * The bundle must already hold a Provider under "provider", or onCreate throws.
	 */
	public static FragmentCommunicationPreferences newInstance(@NonNull Bundle args) {
		FragmentCommunicationPreferences fragment = new FragmentCommunicationPreferences();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Wraps the provider in a new Bundle under the same key that onCreate reads.
	 */
	public static FragmentCommunicationPreferences newInstance(@NonNull Provider provider) {
		FragmentCommunicationPreferences fragment = new FragmentCommunicationPreferences();
		Bundle args = new Bundle();
		args.putParcelable("provider", provider);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mProvider = args.getParcelable("provider");
		}

		// Also thrown when no arguments were set, since mProvider then stays null.
		if (mProvider == null) {
			throw new IllegalStateException("You must pass in a Provider.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comm_pref, container, false);
		ButterKnife.inject(this, v);
		// Must follow the inject call, because setStatus writes into the bound text views.
		bindDataToView();
		return v;
	}

	private void bindDataToView() {
		if (mProvider != null) {
			setStatus(mTvCallStatus, mProvider.isDoNotCall());
			setStatus(mTvEmailStatus, mProvider.isEmailOptOut());
			setStatus(mTvFaxStatus, mProvider.isFaxOptOut());
		}
	}

	/**
	 * Set the status for a {@link TextView} given a boolean value.
	 *
	 * @param tv  The TextView to show the status in.
	 * @param yes {@code true} shows "yes", {@code false} shows "no".
	 */
	private void setStatus(TextView tv, boolean yes) {
		// Yes means the flag is set: with isEmailOptOut true, the email line shows action_yes,
		// meaning opted out rather than email allowed.
		tv.setText(yes ? R.string.action_yes : R.string.action_no);
	}
}
