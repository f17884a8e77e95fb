/*
 * Shows the locations passed in through the fragment arguments as a list with one DetailCard per
 * location. onCreate reads the locations and the PRM object from the arguments. onCreateView binds
 * the ListView and attaches an adapter that is created once and kept when the view is recreated.
 * onActivityCreated starts SortLocationsTask only while that adapter is empty, and the task's
 * onSuccess appends the sorted list to it. Every card shares one PhoneClickHandler, which keeps
 * its state through onSaveInstanceState and receives permission results.
 */
package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.SimpleBackgroundTask;
import com.ixlato.lib.component.adapter.DhBaseAdapter;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.model.locations.PrmLocation;
import com.zalbeno.prm.go.utils.PhoneClickHandler;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentLocationList extends BaseFragment implements RecyclerItemClickSupport.OnItemClickListener {
    @SuppressWarnings("unused")
    public static final String TAG = "FragmentLocationList";

    private ArrayList<PrmLocation> mLocations;
    private LocationsAdapter mAdapter;
    private PhoneClickHandler mPhoneClickHandler;
    private PrmFilterable mPrmObject;

    @InjectView(R.id.locations_list)
    ListView mLocationsList;

    public FragmentLocationList() {
    }

    /**
     * Callers must put a parcelable list of PrmLocation under "prm_locations", because onCreate
     * throws IllegalStateException without it. "prm_object" is read as well and is used for
     * analytics and card details.
     */
    public static FragmentLocationList newInstance(Bundle args) {
        FragmentLocationList fragment = new FragmentLocationList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            mLocations = args.getParcelableArrayList("prm_locations");
            mPrmObject = args.getParcelable("prm_object");
        }
        // Reached when there were no arguments or the list key was absent; an empty list passes
        // this check.
        if (mLocations == null) {
            throw new IllegalStateException("You must pass a list of PrmLocation objects.");
        }

        // Init and restore objects.
        mPhoneClickHandler = PhoneClickHandler.createWithFragment(this);
        mPhoneClickHandler.restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_locations_list, container, false);
        ButterKnife.inject(this, v);
        setupListView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPrmObject.sendAnalyticsAllLocationsScreenName(mActivity, getAnalyticsSuffix());
    }

    private void setupListView() {
        // The adapter survives view recreation, so a returning view is handed the items already
        // loaded rather than a fresh, empty adapter.
        if (mAdapter == null) {
            mAdapter = new LocationsAdapter(mActivity);
        }
        mLocationsList.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips sorting when the kept adapter already holds items, so a recreated view does not
        // add every location a second time.
        if (mAdapter.getCount() == 0) {
            addItemsToAdapter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPhoneClickHandler.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPhoneClickHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addItemsToAdapter() {
        new SortLocationsTask(mActivity, this).execute(mLocations);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {

    }

    /**
     * Returns the first non-empty analytics suffix found among the locations.
     * @return The analytics suffix, or "" if there is none.
     */
    private String getAnalyticsSuffix() {
        String suffix;
        if (mLocations != null) {
            int size = mLocations.size();
            PrmLocation location;
            for (int i = 0; i < size; i++) {
                location = mLocations.get(i);
                suffix = location.getAnalyticsSuffix();
                if (!TextUtils.isEmpty(suffix)) {
                    return suffix;
                }
            }
        }
        return "";
    }

    class LocationsAdapter extends DhBaseAdapter<PrmLocation> {
        private Context context;

        public LocationsAdapter(Context context) {
            super(context);
            items = new ArrayList<>();
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            DetailCard card;
            if (view == null) {
                card = new DetailCard(context);
            } else {
                card = (DetailCard) view;
                card.clearDetails();
            }
            PrmLocation location = items.get(position);
            // Each card gets the shared phone handler and the PRM object, so phone taps go through
            // the handler whose state this fragment saves.
            location.addDetailsToCard(mActivity, card, mPhoneClickHandler, mPrmObject);

            return card;
        }
    }

    private class SortLocationsTask extends SimpleBackgroundTask<ArrayList<PrmLocation>, ArrayList<PrmLocation>> {

        private SortLocationsTask(Activity activity, Fragment fragment) {
            super(activity, fragment);
        }

        @Override
        protected ArrayList<PrmLocation> onRun(ArrayList<PrmLocation> prmLocations) {
            ArrayList<PrmLocation> locations = prmLocations;

            if (prmLocations == null || prmLocations.size() == 0) {
                locations = null;
            } else {
                locations = new ArrayList<>(prmLocations);
                // The primary location is kept at the top of the list
                PrmLocation primary = getPrimaryLocation(locations);
                if (primary != null) {
                    locations.remove(primary);
                }

                // Alphabetical listing
                Collections.sort(locations, new AbcSortComparable());
                if (primary != null) {
                    locations.add(0, primary);
                }
            }
            return locations;
        }

        @Nullable
        private PrmLocation getPrimaryLocation(@NonNull ArrayList<PrmLocation> prmLocations) {
            for (PrmLocation l : prmLocations) {
                if (l.isPrimary()) {
                    return l;
                }
            }
            return null;
        }

        @Override
        protected void onSuccess(ArrayList<PrmLocation> prmLocations) {
            if (prmLocations != null) {
                // The sorted list replaces mLocations, so later getAnalyticsSuffix calls scan it
                // in the new order. Items are added one at a time and are skipped if the adapter
                // is null.
                mLocations = prmLocations;
                for (PrmLocation l : prmLocations) {
                    if (mAdapter != null) {
                        mAdapter.addItem(l, true);
                    }
                }
            }
        }
    }

    private class AbcSortComparable implements Comparator<PrmLocation> {
        @Override
        public int compare(PrmLocation lhs, PrmLocation rhs) {
            String sLhs = lhs.getName();
            String sRhs = rhs.getName();
            // A null name compares as "", so unnamed locations sort before named ones. Case is
            // ignored, so "alpha" and "Alpha" compare equal and keep their order relative to each
            // other.
            return (sLhs != null ? sLhs : "").compareToIgnoreCase((sRhs != null ? sRhs : ""));
        }
    }
}
