/*
 * Shows a vertical list of providers, either taken from a list passed in or fetched page by page
 * through ProviderFetchService, filtered by provider type, with an empty-state card when no rows
 * remain. onCreate fills the fields from saved state or arguments. onStart registers on the bus
 * and loads the list. Results arrive as ProvidersFetchEvent or ApiFailureEvent and are matched
 * against the API tag built from the filter type. onStop unregisters and cancels the calls under
 * that tag, and tapping a row opens the provider's detail screen.
 */
package com.zalbeno.prm.go.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;
import com.ixlato.lib.component.recycler.DhDividerItemDecoration;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.api.service.ProviderFetchService;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.ProvidersFetchEvent;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.list.EndlessRecyclerScrollListener;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.ui.interfaces.EmptyView;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FragmentStaff extends BaseFragment implements RecyclerItemClickSupport.OnItemClickListener, EmptyView, IApiResult {

	/**
	 * Also serves as the prefix of the API tag that getApiTag builds.
	 */
	public static final String TAG = "FragmentStaff";
	private static final String EXTRA_FILTER_TYPE = "filter_type";
	private static final String EXTRA_SHOW_TITLE = "show_title";
	private static final String EXTRA_EMPTY_STRING_TEXT = "empty_string_text";
	@InjectView(R.id.empty_view_tv)
	TextView mEmptyViewTv;
	@InjectView(R.id.empty_view_card)
	CardView mEmptyViewCard;
	@InjectView(R.id.staff_list)
	RecyclerView mStaffList;
	/**
	 * A null value means nothing is loaded yet, so onStart fetches. A non-null value is shown
	 * without any network call and grows with each fetched page.
	 */
	private ArrayList<Provider> mProviders;
	private StaffAdapter mAdapter;
	/**
	 * "Provider" keeps only the types listed in provider_types. Any other value, "" included,
	 * keeps only the types that are not listed. The value also forms the API tag.
	 */
	private String mProviderFilterType;
	private boolean mShowTitleInList;
	private FilterItem mFilterItem;
	@StringRes
	private int mEmptyStringId;

	/**
	 * Stores no filter type, so detachDataFromBundle reads "" and the list is shown without a
	 * fetch. As a result, only providers whose type is not in provider_types appear.
	 */
	public static FragmentStaff newInstance(ArrayList<Provider> providers, boolean showTitle)
	{
		FragmentStaff fragment = new FragmentStaff();
		Bundle args = new Bundle();
		args.putParcelableArrayList("providers", providers);
		args.putBoolean(EXTRA_SHOW_TITLE, showTitle);
		fragment.setArguments(args);
		return fragment;
	}

	public static FragmentStaff newInstance(@Nullable String providerFilterType, FilterItem filterItem, boolean showTitle, @StringRes int emptyStringText)
	{
		FragmentStaff fragment = new FragmentStaff();
		Bundle args = new Bundle();
		args.putBoolean(EXTRA_SHOW_TITLE, showTitle);
		args.putParcelable("filter_provider", filterItem);
		args.putInt(EXTRA_EMPTY_STRING_TEXT, emptyStringText);
		// A null filter type is stored as "", which gives the API tag "FragmentStaff_".
		args.putString(EXTRA_FILTER_TYPE, providerFilterType == null ? "" : providerFilterType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// Saved state takes precedence over the arguments because it holds the pages fetched so
		// far.
		if (savedInstanceState != null) {
			detachDataFromBundle(savedInstanceState);
		} else if (args != null) {
			detachDataFromBundle(args);
		}

		// Must run after detachDataFromBundle, because the tag depends on mProviderFilterType.
		// onLoadMore later asks mHeadlessFrag for paging data under the same tag.
		addHeadlessFragment(getApiTag());
	}

	private void detachDataFromBundle(@NonNull Bundle bundle)
	{
		mProviderFilterType = bundle.getString(EXTRA_FILTER_TYPE, "");
		mShowTitleInList = bundle.getBoolean(EXTRA_SHOW_TITLE, true);
		mFilterItem = bundle.getParcelable("filter_provider");

		// The containsKey check leaves mProviders null when the key is absent, so onStart will
		// fetch.
		if (bundle.containsKey("providers")) {
			mProviders = bundle.getParcelableArrayList("providers");
		}

		mEmptyStringId = bundle.getInt(EXTRA_EMPTY_STRING_TEXT, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_staff, container, false);
		ButterKnife.inject(this, rootView);

		setupRecyclerView();
		setEmptyViewInformation();

		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registering before the fetch starts means the result event finds this subscriber.
		BusProvider.register(this);
		fetchListOfProviders();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		BusProvider.unregister(this);
		// Cancels only the calls started under this instance's tag.
		Utils.cancelApi(getApiTag());
	}

	/**
	 If the list is null then fetch the providers from the API and add them to the listing, otherwise
	 add all providers to the listing.
	 */
	private void fetchListOfProviders()
	{
		// The fetch sends one query pair built from mFilterItem's key and id. The else branch
		// clears the adapter first, so every onStart rebuilds the rows instead of duplicating
		// them.
		if (mProviders == null) {
			showProgress(true);
			Map<String, String> queryMap = new HashMap<>();
			queryMap.put(mFilterItem.getKey(), mFilterItem.getId());
			new ProviderFetchService.Builder().queryMap(queryMap).callingTag(getApiTag()).start(mActivity);
		} else {
			addListToAdapter(mProviders, true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mProviders != null) {
			outState.putParcelableArrayList("providers", mProviders);
		}
		outState.putBoolean(EXTRA_SHOW_TITLE, mShowTitleInList);
		outState.putString(EXTRA_FILTER_TYPE, mProviderFilterType);
		outState.putParcelable("filter_provider", mFilterItem);
		outState.putParcelableArrayList("providers", mProviders);
		outState.putInt(EXTRA_EMPTY_STRING_TEXT, mEmptyStringId);
	}

	private String getApiTag()
	{
		// For example, the filter type "Provider" gives "FragmentStaff_Provider". Instances with
		// different filter types therefore never consume each other's events or cancellations.
		return TAG + "_" + mProviderFilterType;
	}

	/**
	 Handles the setup of the listing view
	 */
	private void setupRecyclerView()
	{
		mStaffList.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
		mStaffList.setLayoutManager(manager);
		mStaffList.addItemDecoration(new DhDividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
		RecyclerItemClickSupport.addTo(mStaffList).setOnItemClickListener(this);

		// The adapter survives a destroyed view, so a new view gets the rows already loaded.
		if (mAdapter == null) {
			mAdapter = new StaffAdapter(mActivity, mShowTitleInList);
		}

		mStaffList.setAdapter(mAdapter);
		mStaffList.setOnScrollListener(new EndlessRecyclerScrollListener(manager)
		{
			@Override
			public void onLoadMore(int currentPage)
			{
				// Another page is requested only when the headless fragment reports more content
				// and returns a non-empty next URL.
				if (mHeadlessFrag != null && mHeadlessFrag.isMoreContentAvailable(getApiTag())) {
					String nextUrl = mHeadlessFrag.getNextUrl(getApiTag());
					if (!TextUtils.isEmpty(nextUrl)) {
						new ProviderFetchService.Builder().url(nextUrl).callingTag(getApiTag()).start(mActivity);
						showProgress(true);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(RecyclerView recyclerView, View view, int position, long id)
	{
		// The position indexes the adapter's filtered items, which can differ from mProviders.
		Provider provider = mAdapter.getItem(position);
		ActivityProviderDetail.startActivity(mActivity, provider);
	}

	@Override
	public void invalidateEmptyView()
	{
		// A missing adapter counts as empty, so the card is shown.
		boolean isEmpty = mAdapter == null || mAdapter.getItemCount() == 0;
		mStaffList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		mEmptyViewCard.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setEmptyViewInformation()
	{
		// For example, -1 (no value supplied) shows staff_empty.
		mEmptyViewTv.setText(mEmptyStringId <= 0 ? R.string.staff_empty : mEmptyStringId);
	}

	public void onEventMainThread(ProvidersFetchEvent event)
	{
		Timber.d("");
		// Only events for this tag are applied, and only they hide the progress indicator.
		if (event != null && TextUtils.equals(event.getCallingTag(), getApiTag())) {
			// Each page is added to mProviders and appended without clearing. Both mProviders and
			// the adapter hold every page.
			ArrayList<Provider> page = event.getProviders();
			if (mProviders == null) {
				mProviders = page == null ? null : new ArrayList<>(page);
			} else if (page != null) {
				mProviders.addAll(page);
			}
			// clearList is false, so each page is appended after the rows already shown.
			addListToAdapter(page, false);
			showProgress(false);
		}
	}

	@Override
	public void onEventMainThread(ApiFailureEvent event)
	{
		// Failures are matched by group instead of calling tag, but against the same API tag.
		if (event != null && TextUtils.equals(event.getGroup(), getApiTag())) {
			Utils.showGenericApiError(this);
			showProgress(false);
		}
	}

	/**
	 Adds the given list of providers to the list, this also filters the listing based on the provider type
	 */
	private void addListToAdapter(@Nullable ArrayList<Provider> providers, boolean clearList)
	{
		if (clearList) {
			mAdapter.clear(true);
		}

		if (providers != null) {
			String[] providerTypesArr = mActivity.getResources().getStringArray(R.array.provider_types);
			if (providerTypesArr != null) {
				ArrayList<String> providerTypes = new ArrayList<>(Arrays.asList(mActivity.getResources().getStringArray(R.array.provider_types)));
				int size = providers.size();
				for (int i = 0 ; i < size ; i++) {
					Provider provider = providers.get(i);
					// For example, with the filter type "Provider", a provider whose type is
					// listed in provider_types is added. With "" the same provider is skipped.
					if (TextUtils.equals("Provider", mProviderFilterType)) {
						if (providerTypes.contains(provider.getType())) {
							mAdapter.addItem(provider, true);
						}
					} else {
						if (!providerTypes.contains(provider.getType())) {
							mAdapter.addItem(provider, true);
						}
					}
				}
			}
		}

		// This also runs when providers is null, so the empty-state card is refreshed after every
		// load.
		invalidateEmptyView();
	}

	/**
	 Adapter for displaying providers
	 */
	class StaffAdapter extends DhBaseRecyclerAdapter<Provider, StaffAdapter.StaffHolder> {

		private boolean showTitle;

		public StaffAdapter(Context context, boolean showTitle)
		{
			super(context);
			// Sets the base adapter's items and inflater fields, which onCreateViewHolder and
			// onBindViewHolder read.
			items = new ArrayList<>();
			inflater = LayoutInflater.from(context);
			this.showTitle = showTitle;
		}

		@Override
		public StaffHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = inflater.inflate(R.layout.item_staff_listing, parent, false);
			StaffHolder holder = new StaffHolder(itemView);
			// When showTitle is false, the title is hidden here once. Binding never touches it
			// again, so it stays hidden.
			holder.tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
			return holder;
		}

		@Override
		public void onBindViewHolder(StaffHolder holder, int position)
		{
			Provider provider = items.get(position);

			holder.tvName.setText(provider.getName());

			if (showTitle) {
				String title = provider.getTitle();
				// Visibility is reset on every bind because recycled holders keep the state of
				// their previous row.
				holder.tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
				holder.tvTitle.setText(title);
			}

			String subtitle = provider.getSubtitleString();
			holder.tvSubtitle.setText(subtitle);
			// Same as the title: the subtitle is hidden when empty and shown again for the next
			// row that has one.
			holder.tvSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
		}

		class StaffHolder extends ForegroundViewHolder {
			@InjectView(R.id.item_staff_tv_title)
			TextView tvTitle;
			@InjectView(R.id.item_staff_tv_name)
			TextView tvName;
			@InjectView(R.id.item_staff_tv_subtitle)
			TextView tvSubtitle;

			public StaffHolder(View itemView)
			{
				super(itemView);
			}

			@Override
			protected void instantiateView(View itemView)
			{
				// onCreateViewHolder reads tvTitle right after construction, so the three fields
				// must be bound by the time the constructor returns.
				ButterKnife.inject(this, itemView);
			}
		}
	}
}
