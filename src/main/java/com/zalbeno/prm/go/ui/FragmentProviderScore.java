/*
 * Holds a provider and one score passed in through newInstance under the keys "provider" and
 * "scores", which onCreate reads back. There is no check for missing arguments, so both fields
 * stay null if the arguments are absent.
 */
package com.zalbeno.prm.go.ui;

import android.os.Bundle;

import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.scores.ProviderScore;

public class FragmentProviderScore extends BaseFragment
{
	public static final String TAG = FragmentProviderScore.class.getSimpleName();
	private Provider mProvider;
	private ProviderScore mProviderScore;

	public static FragmentProviderScore newInstance(Provider provider, ProviderScore score)
	{
		FragmentProviderScore fragment = new FragmentProviderScore();

		Bundle args = new Bundle();
		args.putParcelable("provider", provider);
		// The key is "scores" even though a single ProviderScore is stored.
		args.putParcelable("scores", score);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			mProvider = args.getParcelable("provider");
			mProviderScore = args.getParcelable("scores");
		}
	}
}
