package com.zalbeno.prm.go.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;
import com.ixlato.lib.component.recycler.RecyclerItemClickSupport;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.gson.DescribesApiResponse;
import com.zalbeno.prm.go.api.service.PrmActivityDescribesFetchService;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.model.activities.DescribesItem;
import com.zalbeno.prm.go.model.activities.PrmActivityUtils;
import com.zalbeno.prm.go.utils.PrmDescribesUtils;

import java.util.ArrayList;
import java.util.Map;

/*
* Displays the Activity Filter Parent List.
* */
public class FragmentActivityFilterList extends BaseFragment implements RecyclerItemClickSupport.OnItemClickListener {
	/**
	 * Request codes, extra keys and the "filter_type" argument must match what the hosting
	 * activity and the detail screen use.
	 */
	public static final String TAG = "FragmentFilterList";
	@InjectView(R.id.filter_list)
	RecyclerView        mFilterList;
	private ProviderFilterAdapter   mAdapter;
	private ArrayList<FilterProvider> mFilterProviders;
	private int mActivityType;
	private ArrayList<FilterProvider> mAdditionalFilterProviders;

	/**
	 * The bundle may carry "filter_type", "filter_providers_extra" and "prm_activity_type". If
	 * "filter_type" is absent, the providers are fetched in onStart.
	 */
	public static FragmentActivityFilterList newInstance(Bundle args) {
		FragmentActivityFilterList fragment = new FragmentActivityFilterList();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		setHasOptionsMenu(true);
		if (args != null) {
			mFilterProviders = args.getParcelableArrayList("filter_type");
			mAdditionalFilterProviders = args.getParcelableArrayList("filter_providers_extra");
			mActivityType = args.getInt("prm_activity_type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_providers_filter, container, false);
		// Injection must come before setupRecyclerView, which uses the injected mFilterList.
		ButterKnife.inject(this, v);
		setupRecyclerView();
		return v;
	}

	private void setupRecyclerView() {
		mFilterList.setHasFixedSize(true);
		mFilterList.setLayoutManager(new LinearLayoutManager(mActivity,
				LinearLayoutManager.VERTICAL, false));

		RecyclerItemClickSupport.addTo(mFilterList).setOnItemClickListener(this);

		//only create a new adapter if one doesn't exist.
		if (mAdapter == null) mAdapter = new ProviderFilterAdapter(mActivity);
		mFilterList.setAdapter(mAdapter);
		mFilterList.setItemAnimator(new DefaultItemAnimator());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration comes before the fetch so that the DescribesApiResponse reaches
		// onEventMainThread. It is undone in onStop.
		BusProvider.register(this);

		//we need to fetch our data from describes
		if (mFilterProviders == null) {
			new PrmActivityDescribesFetchService.Builder()
					.prmActivityUrlPath(PrmActivityUtils.getPrmActivityDescribesUrlPath(mActivityType))
					.callingTag("FragmentFilterList")
					.start(mActivity);
			showProgress(true);
		} else {
			buildListFromFilterTypes();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.sendScreenView(mActivity, "activity_filter");
	}

	@Override
	public void onStop() {
		super.onStop();
		BusProvider.unregister(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button counts as a cancel. Only "done" returns the selection.
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home: {
				negativeButtonClicked();
				break;
			}

			case R.id.action_done: {
				positiveButtonClicked();
				break;
			}

			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The providers are returned with their selections changed in place by the checkbox listeners.
	 */
	private void positiveButtonClicked() {
		Intent data = new Intent();
		data.putExtra("filter_providers", mFilterProviders);
		data.putExtra("prm_activity_type", mActivityType);
		mActivity.setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void finish() {
		mActivity.finish();
		// This runs after finish() so the exit animation replaces the default one.
		mActivity.overridePendingTransition(R.anim.alpha_from_half, R.anim.translate_to_bottom);
	}

	private void negativeButtonClicked() {
		mActivity.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Data sent back with any result code fills in missing values. Selections are copied only
		// on RESULT_OK.
		if (requestCode == ActivityFilterSelector.REQUEST_CODE_GET_IDS && data != null) {
			FilterProvider filterProvider = data.getParcelableExtra("filter_provider");
			setAllValues(filterProvider);

			switch (resultCode) {
				case Activity.RESULT_OK:
					setCheckedValues(filterProvider);
					// The rows are dropped silently. The rebuild then recreates them from the
					// updated selections.
					mAdapter.clear(false);
					buildListFromFilterTypes();
					break;
			}
		}
	}

	/**
	 * The spinner is hidden even when the event or its data is null, so a failed fetch leaves an
	 * empty list rather than a stuck progress view.
	 */
	public void onEventMainThread(DescribesApiResponse event) {
		if (event != null) {
			Map<String, ArrayList<DescribesItem>> dataMap = event.getData();
			if (dataMap != null) {
				mFilterProviders = new ArrayList<>();
				PrmDescribesUtils.unbundleDescribesMap(dataMap, mFilterProviders, mActivityType);
				buildListFromFilterTypes();
			}
		}
		showProgress(false);
	}

	/**
	 * Set the values from the passed in {@link FilterProvider}. You can safely assume this is a
	 * {@link FilterProvider} that was the result of an {@link android.app.Activity#onActivityResult}.
	 *
	 * @param returnedFilterProvider The FilterProvider to grab allValues from.
	 */
	private void setAllValues(FilterProvider returnedFilterProvider) {
		// A provider that already has values keeps them. Only a null or empty list is filled from
		// the returned one.
		if (returnedFilterProvider != null) {
			for (FilterProvider filter : mFilterProviders) {
				if (TextUtils.equals(filter.getKey(), returnedFilterProvider.getKey())) {
					if (filter.getAllValues() == null || filter.getAllValues().size() == 0) {
						filter.setAllValues(returnedFilterProvider.getAllValues());
					}
				}
			}
		}
	}

	/**
	 * Set the values from the passed in {@link FilterProvider}. You can safely assume this is a
	 * {@link FilterProvider} that was the result of an {@link android.app.Activity#onActivityResult}.
	 *
	 * @param returnedFilterProvider The FilterProvider to grab checked items from.
	 */
	private void setCheckedValues(FilterProvider returnedFilterProvider) {
		if (returnedFilterProvider != null) {
			for (FilterProvider filter : mFilterProviders) {

				//if the returned provider matches key, we need to set checkedItems.
				if (TextUtils.equals(filter.getKey(), returnedFilterProvider.getKey())) {
					//now just set our selected items
					filter.clearSelectedItems();
					filter.addSelectedItems(returnedFilterProvider.getSelectedValues());
				}
			}
		}
	}

	/**
	 * Each header row is followed by one check row per value. A provider with null values gives a
	 * header with no rows, and its headersValues stays null.
	 */
	private void buildListFromFilterTypes() {
		if (mFilterProviders != null) {
			// add additional filter providers
			if (mAdditionalFilterProviders != null) {
				// A copy, so the list in the arguments, read again on recreation, gets no extras.
				mFilterProviders = new ArrayList<>(mFilterProviders);
				for (FilterProvider filterProvider : mAdditionalFilterProviders) {
					// Each extra is inserted at index 0, so their order is reversed: extras [A, B]
					// ahead of [X] give [B, A, X].
					mFilterProviders.add(0, filterProvider); // add to the beginning of the list of filter providers
				}
				// only add them once, later rebuilds would duplicate them
				mAdditionalFilterProviders = null;
			}
			mAdapter.clear(true);
			for (FilterProvider filterProvider : mFilterProviders) {

				String headerTitle = filterProvider.getFilterListTitle(mActivity);
				ListItem header = new ListItem(headerTitle);
				header.filterProvider = filterProvider;
				mAdapter.addItem(header, false);

				ArrayList<FilterItem> values = filterProvider.getAllValues();

				if (values != null) {
					for (FilterItem item : values) {
						ListItem dataItem = new ListItem(item);
						dataItem.header = header; //pass the header as a reference to track it's data.
						dataItem.filterProvider = filterProvider;
						mAdapter.addItem(dataItem, true);
					}
					// invalidateCheckedItems reads this list to find the other values in the same
					// section.
					header.headersValues = values; //so when finished we can grab values.
				}
			}
		}
	}

	/**
	 * Invoked when an item is clicked and {@link RecyclerView} is set to a vertical layout.
	 *
	 * @param recyclerView The {@link RecyclerView} receiving the click.
	 * @param v            The itemView.
	 * @param position     The index of the matching item.
	 * @param id           Item ID.
	 */
	@Override
	public void onItemClick(RecyclerView recyclerView, View v, int position, long id) {
		ListItem item = mAdapter.getItem(position);

		if (item != null) {
			switch (item.type) {
				case ProviderFilterAdapter.TYPE_CHECK: {
					CheckBox check = (CheckBox) v.findViewById(R.id.item_filter_list_check);
					// Toggling fires the checkbox listener set in onBindViewHolder, which updates
					// the provider's selection. Header rows ignore clicks.
					check.setChecked(!check.isChecked());
					break;
				}
			}
		}
	}

	/**
	 * The data we are going to use.
	 */
	/*package*/ class ListItem {
		FilterItem      item;
		Pair<String, String> itemPairInfo;
		int                  type;
		String               headerString;
		ListItem header;
		ArrayList<FilterItem> headersValues;
		FilterProvider            filterProvider;

		ListItem(FilterItem item) {
			this.item = item;
			this.type = ProviderFilterAdapter.TYPE_CHECK;
		}

		ListItem(String headerString) {
			this.headerString = headerString;
			this.type = ProviderFilterAdapter.TYPE_HEADER;
		}
	}

	/*package*/ class ProviderFilterAdapter extends DhBaseRecyclerAdapter<ListItem, ProviderFilterAdapter.ViewHolder> {
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_CHECK  = 1;

		public ProviderFilterAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(mActivity);
			items = new ArrayList<>();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Both row types share one layout. onBindViewHolder shows or hides parts of it by
			// type.
			View v = inflater.inflate(R.layout.item_filter_list, parent, false);
			ViewHolder holder = new ViewHolder(v);
			holder.tvAddBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_grey, 0, 0, 0);
			holder.tvAddBtn.setCompoundDrawablePadding(getResources()
					.getDimensionPixelSize(R.dimen.default_padding));
			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final ListItem item = items.get(position);
			switch (item.type) {
				case TYPE_HEADER: {
					holder.itemContainer.setVisibility(View.GONE);
					holder.tvHeader.setVisibility(View.VISIBLE);
					holder.dividerHeader.setVisibility(View.VISIBLE);
					holder.tvHeader.setText(item.headerString);
					break;
				}

				case TYPE_CHECK: {
					holder.itemContainer.setVisibility(View.VISIBLE);
					holder.tvCheck.setVisibility(View.VISIBLE);
					holder.dividerItem.setVisibility(View.VISIBLE);
					holder.tvHeader.setVisibility(View.GONE);
					holder.tvAddBtn.setVisibility(View.GONE);
					holder.dividerHeader.setVisibility(View.GONE);

					final FilterItem filterItem = item.item;
					holder.tvCheck.setText(filterItem.getFilterString());

					//clear listener, give it correct state, & reset our listener. This will keep our checkbox onItemClick & listener from firing unnecessarily.
					holder.tvCheck.setOnCheckedChangeListener(null);
					// The checked state comes from the provider on every bind, not from the
					// recycled view.
					holder.tvCheck.setChecked(item.filterProvider.isSelected(item.item));
					holder.tvCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							FilterItem filterItem = item.item;
							if(isChecked) {
								item.filterProvider.addSelectedItem(filterItem);
							} else {
								item.filterProvider.removeSelectedValue(filterItem);
							}
							// This runs on uncheck as well as check. For a unique provider it
							// clears every other selected value in the section.
							invalidateCheckedItems(item, filterItem);
						}
					});
					break;
				}
			}

		}

		/**
		 * Takes a newly checked {@link FilterItem} and orphans any other selected FilterItem within a {@link FilterProvider}
		 * instance, if that provider only allows a single selection.
		 *
		 * @param listItem The {@link ListItem} that has the {@link FilterProvider} which holds should be checked.
		 * @param newlyCheckedFilterItem The newly checked {@link FilterItem}
		 */
		/*package*/ void invalidateCheckedItems(ListItem listItem, FilterItem newlyCheckedFilterItem) {
			FilterProvider fp = listItem.filterProvider;

			//determine if we are of type UNIQUE. If so invalidate all alternative filterItems!
			if (fp.isUnique()) {
				// Only values under the same header are scanned, and header is always set on check
				// rows built in buildListFromFilterTypes.
				for (FilterItem item : listItem.header.headersValues) {
					if (! item.equals(newlyCheckedFilterItem) && fp.isSelected(item)) {

						//remove from selected fp & get position in list for this filterItem.
						fp.removeSelectedValue(item);
						int position = getPositionOfFilterItem(item);
						// Rebinding the affected row clears its listener before setting the state,
						// so this causes no further callbacks.
						if (position >= 0) notifyItemChanged(position);
					}
				}
			}
		}

		/**
		 * Iterate through all list items {@link #items} and find this matching filter item.
		 *
		 * @param filterItem The filter item you wish to find it's location.
		 * @return The location or -1 for not found.
		 */
		private int getPositionOfFilterItem(FilterItem filterItem) {
			int i = 0;
			for (int size = items.size(); i < size; i++) {
				ListItem listItem = items.get(i);

				if (listItem.type == TYPE_CHECK && listItem.item != null && listItem.item.equals(filterItem)) {
					break;
				}
			}
			// When nothing matches, the loop leaves i equal to size, which maps to -1.
			return i < items.size() ? i : -1;
		}

		/**
		 * Removes the list item holding a FilterItem with the same id. If none matches, nothing is
		 * removed.
		 *
		 * @param item The FilterItem to remove.
		 * @param notify Whether or not to tell the Adapter about changes, generally true unless you
		 *               want to handle the notifying yourself. (False should be used sparingly)
		 */
		/*package*/ void removeItem(final FilterItem item, boolean notify) {
			int posToRemove = -1;
			for (int i = 0, size = items.size(); i < size; i++) {
				ListItem listItem = items.get(i);
				if (listItem.item != null && TextUtils.equals(item.getId(), listItem.item.getId())) {
					posToRemove = i;
					break;
				}
			}
			if (posToRemove < 0) {
				return;
			}

			items.remove(posToRemove);
			if (notify) notifyItemRemoved(posToRemove);
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			@InjectView(R.id.item_filter_list_header) TextView tvHeader;
			@InjectView(R.id.item_filter_list_header_divider) View dividerHeader;
			@InjectView(R.id.item_filter_list_check) CheckBox      tvCheck;
			@InjectView(R.id.item_filter_list_add_btn) TextView    tvAddBtn;
			@InjectView(R.id.item_filter_list_container_check) View itemContainer;
			@InjectView(R.id.item_filter_list_divider) View        dividerItem;

			public ViewHolder(View itemView) {
				super(itemView);
				ButterKnife.inject(this, itemView);
			}
		}
	}
}
