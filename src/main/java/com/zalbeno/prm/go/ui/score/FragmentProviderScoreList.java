/*
 * Lists the scores of one provider passed under "provider". onCreate obtains the presenter through
 * the base class, which uses getPresenterTag and getPresenterFactory. onResume asks the presenter
 * for that provider's scores, and results come back through onProviderScoresFetched or
 * displayError; both then switch between the list and the empty card based on the adapter's item
 * count. Tapping a row opens ActivityProviderScore with that score and the same provider.
 */
package com.zalbeno.prm.go.ui.score;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.recycler.DhDividerItemDecoration;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.list.ProviderScoreAdapter;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.scores.IProviderScore;
import com.zalbeno.prm.go.model.scores.ProviderScore;
import com.zalbeno.prm.go.presenters.IProviderScorePresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.presenters.ProviderScorePresenterImpl;
import com.zalbeno.prm.go.ui.BasePresenterFragment;
import com.zalbeno.prm.go.ui.interfaces.EmptyView;
import com.zalbeno.prm.go.views.PrmProviderScoreView;

import java.util.ArrayList;

/**
 * Basic fragment that displays a list of {@link IProviderScore}.
 */
public class FragmentProviderScoreList extends BasePresenterFragment<PrmProviderScoreView, ProviderScorePresenterImpl>
        implements PrmProviderScoreView, EmptyView, RecyclerItemClickSupport.OnItemClickListener {
    public static final String TAG = FragmentProviderScoreList.class.getSimpleName();

    @InjectView(R.id.provider_score_recycler_view) RecyclerView mProviderScoreList;
    @InjectView(R.id.empty_view_tv) TextView mEmptyViewTv;
    @InjectView(R.id.empty_view_card) CardView mEmptyViewCard;

    private ProviderScoreAdapter mAdapter;
    /**
     * Assigned once in onCreate from the base class's presenter and then used by onResume to
     * request scores.
     */
    private IProviderScorePresenter<PrmProviderScoreView> mPresenter;
    private Provider mProvider;

    public static FragmentProviderScoreList newInstance(Provider provider) {
        FragmentProviderScoreList fragment = new FragmentProviderScoreList();

        Bundle b = new Bundle();
        b.putParcelable("provider", provider);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mProvider = args.getParcelable("provider");
        }

        if (mPresenter == null) {
            // getPresenter belongs to BasePresenterFragment; its result is cast to the score
            // presenter interface so getProviderScoreInfo can be called.
            mPresenter = (IProviderScorePresenter) getPresenter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_provider_score_list, container, false);
        ButterKnife.inject(this, v);

        // setupRecyclerView writes to mProviderScoreList, so it must run after ButterKnife.inject.
        setupRecyclerView();

        setEmptyViewInformation();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen requests the scores again; nothing is
        // requested if no presenter was obtained.
        if (mPresenter != null) {
            mPresenter.getProviderScoreInfo(mProvider, false);
        }
    }

    @Override
    protected String getPresenterTag() {
        return TAG;
    }

    @Override
    protected PresenterFactory<ProviderScorePresenterImpl> getPresenterFactory() {
        // The factory builds a new ProviderScorePresenterImpl only when the base class asks it to;
        // TAG, returned by getPresenterTag, identifies that presenter.
        return new PresenterFactory<ProviderScorePresenterImpl>() {
            @NonNull
            @Override
            public ProviderScorePresenterImpl createPresenter() {
                return new ProviderScorePresenterImpl();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }

    private void setupRecyclerView() {
        // The adapter is kept in a field across view recreation, so rows already loaded are
        // attached to the newly inflated RecyclerView.
        if (mAdapter == null) {
            mAdapter = new ProviderScoreAdapter(mActivity);
        }

        mProviderScoreList.setAdapter(mAdapter);
        mProviderScoreList.setHasFixedSize(true);
        mProviderScoreList.setLayoutManager(new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false));
        mProviderScoreList.addItemDecoration(new DhDividerItemDecoration(mActivity,
                LinearLayoutManager.VERTICAL));
        mProviderScoreList.setItemAnimator(new DefaultItemAnimator());
        // Each call sets up a freshly inflated RecyclerView, so the decoration and click support
        // are added once per view.
        RecyclerItemClickSupport.addTo(mProviderScoreList).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
        // The adapter holds IProviderScore items; this cast needs the item at the clicked position
        // to be a ProviderScore.
        ActivityProviderScore.startScoresActivity(mActivity, (ProviderScore) mAdapter.getItem(position), mProvider);
    }

    @Override
    public void onProviderScoresFetched(@Nullable ArrayList<IProviderScore> scoreList) {
        // Replaces all rows and then rechecks emptiness, so a fetch that returns no scores shows
        // the empty card.
        mAdapter.replaceAll(scoreList, true);

        invalidateEmptyView();
    }

    @Override
    public void displayError(@Nullable String errorMessage) {
        super.displayError(errorMessage);

        invalidateEmptyView();
    }

    @Override
    public void invalidateEmptyView() {
        // Example: zero rows shows the card and hides the list; three rows hides the card and
        // shows the list. After an error, rows from an earlier fetch keep the list visible.
        boolean isEmpty = mAdapter.getItemCount() == 0;
        mEmptyViewCard.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mProviderScoreList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEmptyViewInformation() {
        mEmptyViewTv.setText(R.string.provider_score_empty_state);
    }
}
