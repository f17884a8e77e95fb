/*
 * Shows one collection of areas of expertise, specialties or provider locations on a detail card,
 * taking the lists from the fragment arguments. onCreate reads the three lists and refuses to go
 * on without any. onCreateView inflates the layout and binds the card. Because onActivityCreated
 * runs after that binding, it can then pick a detail view for the supplied list and let it fill
 * the card and the page title. onResume reports a screen view for some collection types.
 */
package com.zalbeno.prm.go.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.model.AreaOfExpertise;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Specialty;
import com.zalbeno.prm.go.views.collections.AreaOfExpertiseDetailView;
import com.zalbeno.prm.go.views.collections.ICollectionDetailView;
import com.zalbeno.prm.go.views.collections.LocationsDetailView;
import com.zalbeno.prm.go.views.collections.SpecialtiesDetailView;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;

public class FragmentCollectionDetail extends BaseFragment {
	public static final String TAG = "FragmentCollectionDetail";
	@InjectView(R.id.collection_view_detail_card)
	DetailCard mDetailCard;
	private ArrayList<AreaOfExpertise> mAoes;
	private ArrayList<Specialty> mSpecialties;
	private ArrayList<ProviderLocation> mLocations;

	private ICollectionDetailView mDetailView;

	public static FragmentCollectionDetail newInstance(Bundle args) {
		FragmentCollectionDetail fragment = new FragmentCollectionDetail();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mAoes = args.getParcelableArrayList("aoes");
			mSpecialties = args.getParcelableArrayList("specialties");
			mLocations = args.getParcelableArrayList("provider_locations");
		}

		// One non-null list is enough, and only null is tested, so an empty list passes this
		// check.
		if (mAoes == null && mSpecialties == null && mLocations == null) {
			throw new IllegalStateException("You must pass a collection in. One of: AreasOfExpertise, Specialties or ProviderLocations.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_collection_view, container, false);
		ButterKnife.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setDetailView();
		setUi();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendupAnalyticsScreenName();
	}

	private void setDetailView() {
		// Specialties win over areas of expertise, which win over locations: with both specialties
		// and locations in the arguments, only SpecialtiesDetailView is built.
		if(mSpecialties != null) {
			mDetailView = new SpecialtiesDetailView(mActivity, mSpecialties);
		} else if (mAoes != null) {
			mDetailView = new AreaOfExpertiseDetailView(mActivity, mAoes);
		} else if (mLocations != null) {
			mDetailView = new LocationsDetailView(mActivity, mLocations);
		}
	}

	private void sendupAnalyticsScreenName() {
		// Only specialties and areas of expertise send a screen name; a locations list sends none.
		if(mSpecialties != null) {
			AnalyticsHelper.sendScreenView(mActivity, "provider_all_specialties");
		} else if (mAoes != null) {
			AnalyticsHelper.sendScreenView(mActivity, "provider_areas_of_expertise");
		}
	}

	private void setUi() {
		// Since onCreate throws when all three lists are null, one branch of setDetailView has
		// always set this by now.
		if (mDetailView != null) {
			mDetailView.setPrimaryInformation(mDetailCard);
			mDetailView.setOtherInformation(mDetailCard);
			mDetailView.setPageTitle(mActivity);
		}
	}
}
