/*
 * Shows a searchable list for picking reference data, driven by a fields-info object passed in the
 * arguments. newInstance packs the fields info into the arguments. onCreate reads it back, fails
 * fast if it is absent, and gets the presenter from the base fragment. onCreateView inflates the
 * layout, binds the views and opens the search field. onStart then asks the presenter for items of
 * the fields info's parent object, and the bound views are released in onDestroyView.
 */
package com.zalbeno.prm.go.ui.custom;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.IPrmReference;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.presenters.IReferencePresenter;
import com.zalbeno.prm.go.presenters.PresenterFactory;
import com.zalbeno.prm.go.presenters.PrmReferencePresenter;
import com.zalbeno.prm.go.ui.BasePresenterFragment;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmReferenceDataView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

/**
 * Listview for displying a list of PrmReference data that we can query on.
 */
public class FragmentReferenceDataSelector extends BasePresenterFragment<PrmReferenceDataView, IReferencePresenter<PrmReferenceDataView>>
        implements PrmReferenceDataView, SearchView.OnQueryTextListener {

    //<editor-fold desc="Static Members">

    public static final String TAG = Utils.getLogTag(FragmentReferenceDataSelector.class);
    /**
     * This key is handed to the base fragment through getPresenterTag, together with the factory
     * below that creates a PrmReferencePresenter.
     */
    private static final String PRESENTER_TAG = "ReferencePresenterTag";
    //</editor-fold>

    //<editor-fold desc="Class Members">
    @InjectView(R.id.specialty_searchview)
    SearchView mSearchView;

    @InjectView(R.id.toolbar_progress)
    SmoothProgressBar mProgress;

    @InjectView(R.id.provider_list)
    ListView mLIstView;

    @InjectView(R.id.empty_view_icon)
    ImageView mEmptyIcon;

    @InjectView(R.id.empty_view_tv)
    TextView mEmptyTv;

    @InjectView(R.id.providers_toolbar)
    FrameLayout mBottomBarContainer;

    private IPrmFieldsInfo mFieldsInfo;

    private IReferencePresenter<PrmReferenceDataView> mPresenter;

    //</editor-fold>

    /**
     * Helper function to return an instance of this fragment.
     * @param item The fields info that contains data about the lookup we are trying to preform.
     * @return The instance of this fragment.
     */
    public static FragmentReferenceDataSelector newInstance(@NonNull IPrmFieldsInfo item) {
        final FragmentReferenceDataSelector fragment = new FragmentReferenceDataSelector();
        final Bundle args = new Bundle();
        // This key must match the one read in onCreate, or mFieldsInfo stays null there and
        // onCreate throws.
        args.putParcelable("field_info", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        //Pull out the data we've been passed in.
        if (args != null) {
            mFieldsInfo = args.getParcelable("field_info");
        }

        //Throw error if we don't have data.
        if (mFieldsInfo == null) {
            // Reached when the arguments are missing or lack the key, for example when the
            // fragment is built with its no-argument constructor instead of newInstance.
            throw new IllegalStateException("Error: Fields Info item is null.");
        }

        //Get the presenter
        mPresenter = getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_providers_selector, container, false);
        ButterKnife.inject(this, v);

        //so that the query search view is immediately available
        mSearchView.setIconified(false);
        // Used together with the line above, this keeps the query field expanded rather than
        // letting it collapse to an icon.
        mSearchView.setIconifiedByDefault(false);
        // Sends the search view's text-change and submit events to the two listener methods at the
        // end of this class.
        mSearchView.setOnQueryTextListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so this request repeats after every
        // return to the screen, always with both string arguments empty.
        mPresenter.loadPrmReferenceItems(mFieldsInfo.getParentObject(), "", "");
    }

    @Override
    protected String getPresenterTag() {
        return PRESENTER_TAG;
    }

    @Override
    protected PresenterFactory<IReferencePresenter<PrmReferenceDataView>> getPresenterFactory() {
        return new PresenterFactory<IReferencePresenter<PrmReferenceDataView>>() {
            @NonNull
            @Override
            public IReferencePresenter<PrmReferenceDataView> createPresenter() {
                return new PrmReferencePresenter();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so the destroyed view hierarchy is not held while the
        // fragment lives on; the fields stay null until onCreateView runs again.
        ButterKnife.reset(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the search view's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false likewise leaves text changes to the search view's default handling.
        return false;
    }

    @Override
    public void onReferenceItemLoaded(@Nullable ArrayList<IPrmReference> referenceItems, boolean replace) {

    }
}
