/*
 * Shows one provider score: the provider's formatted name, the score's service line name and its
 * referral code. Arguments arrive either as a score and a provider packed under "scores" and
 * "provider", or as a ready bundle that uses the same keys. onCreate reads them, and onCreateView
 * inflates the layout, binds the views and fills them. The views are unbound again in
 * onDestroyView.
 */
package com.zalbeno.prm.go.ui.score;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.scores.ProviderScore;
import com.zalbeno.prm.go.ui.BaseFragment;

/**
 * Basic fragment that inflates a view that shows the information
 * provided by a {@link Provider} and {@link ProviderScore}.
 */
public class FragmentProviderScoreDetail extends BaseFragment {

    public static final String TAG = FragmentProviderScoreDetail.class.getSimpleName();

    @InjectView(R.id.provider_score_detail_tv_title) TextView mTvScoreName;
    @InjectView(R.id.provider_score_detail_tv_subtitle) TextView mTvProviderName;
    @InjectView(R.id.provider_score_detail_tv_referral_code) TextView mTvLargeCode;

    private ProviderScore mScore;
    private Provider mProvider;

    /**
     * These keys match the extras put by ActivityProviderScore.startScoresActivity, so both
     * factories feed the same onCreate.
     */
    public static FragmentProviderScoreDetail newInstance(@NonNull ProviderScore score, @NonNull Provider provider) {
        FragmentProviderScoreDetail fragment = new FragmentProviderScoreDetail();

        Bundle b = new Bundle();
        b.putParcelable("scores", score);
        b.putParcelable("provider", provider);

        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Passes the bundle as it is; it must hold "scores" and "provider" parcelables, otherwise the
     * text fields keep whatever the layout gives them.
     */
    public static FragmentProviderScoreDetail newInstance(@NonNull Bundle bundleOfExtras) {
        FragmentProviderScoreDetail fragment = new FragmentProviderScoreDetail();

        fragment.setArguments(bundleOfExtras);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // With no arguments both fields stay null and setupTopView skips every setText.
        if (args != null) {
            mScore = args.getParcelable("scores");
            mProvider = args.getParcelable("provider");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_provider_score_detail, container, false);
        // Binding must happen before setupTopView, which writes to the injected TextViews.
        ButterKnife.inject(this, v);

        // Set appropriate text fields on UI
        setupTopView();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views so the fragment does not hold views of a destroyed layout between
        // onDestroyView and the next onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each model is checked on its own: a missing provider leaves only the subtitle untouched,
     * while the title and the referral code are still filled from the score.
     */
    private void setupTopView() {
        if (mProvider != null) {
            mTvProviderName.setText(mProvider.getFormattedName());
        }

        if (mScore != null) {
            mTvScoreName.setText(mScore.getServiceLineName());
            mTvLargeCode.setText(mScore.getReferralCode());
        }
    }
}
