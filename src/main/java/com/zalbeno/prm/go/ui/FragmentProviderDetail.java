/*
 * Shows a provider's details as a vertical stack of cards inside mContainer. onCreate reads the
 * required Provider from the arguments and throws if it is missing, so instances should come from
 * newInstance. onCreateView binds the views and then calls addDataToContainer, which builds each
 * card from the provider's data and appends the non-null ones in a fixed order. Phone taps go
 * through a PhoneClickHandler whose state is saved and restored with the fragment, and permission
 * results are passed on to it. While resumed, the fragment listens on the event bus and merges
 * location fetch results tagged with its TAG into the provider.
 */
package com.zalbeno.prm.go.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.api.ProviderLocationsFetchEvent;
import com.zalbeno.prm.go.model.AreaOfExpertise;
import com.zalbeno.prm.go.model.LocationAddress;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Specialty;
import com.zalbeno.prm.go.model.locations.PrmLocation;
import com.zalbeno.prm.go.model.scores.ProviderScore;
import com.zalbeno.prm.go.utils.FabUtils;
import com.zalbeno.prm.go.utils.IntentUtils;
import com.zalbeno.prm.go.utils.PhoneClickHandler;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.UiUtils;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;

public class FragmentProviderDetail extends BaseFragment implements IApiResult
{
	/**
	 * Also used as the caller tag that location fetch events must carry to be handled here.
	 */
	public static final String TAG = "FragmentProviderDetail";
	private static final String GROUP_SCORE = "score";
	
	/**
	 * Set by ButterKnife.inject in onCreateView, so it is null before the view exists.
	 */
	@InjectView(R.id.provider_details_container) LinearLayout mContainer;
	private Provider mProvider;
	/**
	 * Records the cards already added so that addCardToView adds a given card instance only once.
	 */
	private ArrayList<DetailCard> mCardItems;
	private PhoneClickHandler mPhoneClickHandler;
	private ArrayList<ProviderScore> mProviderScores;

	/**
	 * The provider is stored under the "provider" key that onCreate reads back.
	 */
	public static FragmentProviderDetail newInstance(@NonNull Provider provider)
	{
		FragmentProviderDetail frag = new FragmentProviderDetail();
		Bundle args = new Bundle();
		args.putParcelable("provider", provider);
		frag.setArguments(args);
		
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			mProvider = args.getParcelable("provider");
		}
		
		// Every card getter dereferences mProvider, so creating the fragment without one fails
		// here instead of later.
		if (mProvider == null)
		{
			throw new IllegalStateException("You must pass a Provider to the " + "FragmentProviderDetail.");
		}

		mCardItems = new ArrayList<>();
		mPhoneClickHandler = PhoneClickHandler.createWithFragment(this);
		// On first creation savedInstanceState is null, and it is passed to the handler as is.
		mPhoneClickHandler.restoreState(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_provider_details, container, false);
		// Must run before addDataToContainer, because the cards are added to mContainer.
		ButterKnife.inject(this, v);
		// Builds new card instances each time the view is created.
		addDataToContainer();
		FabUtils.setFabPadding(mActivity, mContainer);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered only between onResume and onPause, so bus events posted while paused do not
		// reach this fragment.
		BusProvider.register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		BusProvider.unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mPhoneClickHandler.saveState(outState);
	}

	public void onEventMainThread(ProviderLocationsFetchEvent event)
	{
		// Only handles fetches started under this fragment's TAG, since other screens may post the
		// same event type.
		if (event != null && event.isCaller(TAG) && event.getProviders() != null)
		{
			// Only updates the provider's data; cards that are already built are not rebuilt here.
			mProvider.addLocationsToList(event.getProviders());
		}
	}

	@Override
	public void onEventMainThread(ApiFailureEvent event)
	{
		// failures are ignored here
	}

	/**
	 * The order of these calls sets the on-screen order of the cards. Each getter returns null
	 * when it has nothing to show, and addCardToView skips null cards.
	 */
	private void addDataToContainer()
	{
		DetailCard card = getPhoneEmailCard();			// phone and/or email
		addCardToView(card);							// add card to view if not null

		card =  getLocationsCard();						// primary location/address if there is one, plus all locations button if there are any locations
		addCardToView(card);							// add card to view if not null

		card =  getAffiliationCard();					// affiliated facility if there is one
		addCardToView(card);							// add card to view if not null
	
		card =  getSpecialtiesCard();					// primary/all specialties
		addCardToView(card);							// add card to view if not null

		card =  getAreasOfExpertiseCard();				// primary / all areas of expertise
		addCardToView(card);
		
		// This card is built without any condition on the provider's data.
		card = getCommunicationPreferenceCard();
		addCardToView(card);
	}

	/**
	 * With a primary location, the card gets a name row, an address row and an "all locations"
	 * button, each only when its data is present, and returns null if none of them was added.
	 * Without a primary location, it shows only the button if the list is non-empty, and otherwise
	 * returns null.
	 */
	private DetailCard getLocationsCard()
	{
		DetailCard card = null;
		ProviderLocation primaryLocation = mProvider.getPrimaryLocation();
		final ArrayList<ProviderLocation> locations = mProvider.getLocationList();
		DetailCard.Builder locationsCardBuilder = new DetailCard.Builder();
		View.OnClickListener locationCardListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies the locations into a new list typed as PrmLocation for the location list
				// activity.
				ActivityLocationList.startActivity(mActivity, new ArrayList<PrmLocation>(locations), mProvider);
			}
		};

		if (primaryLocation != null)		// provider has a primary location
		{
			boolean detailsAdded = false;
			final Practice locationPractice = primaryLocation.getPractice();
			final LocationAddress addr = primaryLocation.getMailingAddress();
			// Returns "" unless every address part is present, which hides the address row.
			final String address = getStringAddressFromLocationAddress(addr);
			String name = primaryLocation.getName();
			
			if(!TextUtils.isEmpty(name))
			{
				locationsCardBuilder.addDetailItem(R.string.provider_title_primary_location, name, R.drawable.ic_caret_right, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The name row is shown even without a practice, and tapping it then does
						// nothing.
						if (locationPractice != null)
						{
							ActivityPracticeDetail.startActivity(mActivity, locationPractice);
						}
					}
				});
				detailsAdded = true;
			}
			
			if(!TextUtils.isEmpty(address))
			{
				locationsCardBuilder.addDetailItem(R.string.provider_title_address, address, R.drawable.ic_action_location, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = IntentUtils.createMapsIntent(address);
						// The navigate event is sent before the intent is tried, so it is counted
						// even when no map app opens it.
						AnalyticsHelper.sendNavigateEvent(mActivity);
						if(!IntentUtils.sendIntent(mActivity, intent))
						{
							SnackUtils.make(mActivity).text(R.string.provider_fail_no_map).show();
						}
					}
				});
				detailsAdded = true;
			}
			
			if (locations != null && locations.size() > 0)
			{
				locationsCardBuilder.showBottomButton(getString(R.string.provider_btn_all_locations), locationCardListener);
				detailsAdded = true;
			}

			if(!detailsAdded)
			{
				// Nothing was added to the builder, so no card is built and null is returned.
				return card;
			}
		} 
		else if (locations != null && locations.size() > 0)
		{
			locationsCardBuilder.showBottomButton(getString(R.string.provider_btn_all_locations), locationCardListener);
		}
		else
		{
			// A null builder means there is nothing to show, and the null card is returned below.
			locationsCardBuilder = null;
		}

		if (locationsCardBuilder != null)
		{
			card = locationsCardBuilder.build(mActivity);
		}

		return card;
	}
	
	
	/**
	 * Shows the primary specialty as a row and adds an "all specialties" button only when there is
	 * more than one. For example, 1 primary specialty gives the row alone, while 3 specialties
	 * with none primary give the button alone. Returns null if the list is null or empty.
	 */
	private DetailCard getSpecialtiesCard()
	{
		DetailCard card = null;
		DetailCard.Builder builder = null;
		final ArrayList<Specialty> specialties = mProvider.getSpecialtyList();
		
		if(specialties != null && specialties.size() > 0)
		{
			builder = new DetailCard.Builder();
			View.OnClickListener listener = new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					ActivityCollectionDetails.startActivityWithSpecialties(mActivity, specialties);
				}
			};
			
			Specialty primarySpecialty = getPrimarySpecialty(specialties);
			if (primarySpecialty != null)
			{
				Spannable span = UiUtils.getDetailWithNameAndClassification(primarySpecialty, mActivity, true);
				builder.addDetailItem(R.string.provider_title_primary_specialty, span, -1, null);
							
				if (specialties.size() > 1)
				{
					builder.showBottomButton(getString(R.string.provider_btn_all_specialties), listener);
				}
			} else {
				builder.showBottomButton(getString(R.string.provider_btn_all_specialties), listener);
			}
		}
		card = (builder != null) ? builder.build(mActivity) : card;
		return card;
	}
	
	/**
	 * Mirrors the specialties card, but the button label depends on the case: the "other" label
	 * when a primary area is shown, and the general label when there is no primary. Returns null
	 * for a null or empty list.
	 */
	private DetailCard getAreasOfExpertiseCard()
	{
		DetailCard card = null;
		DetailCard.Builder builder = null;
		final ArrayList<AreaOfExpertise> aoes = mProvider.getAreasOfExpertiseList();

		if (aoes != null && aoes.size() > 0)
		{
			builder = new DetailCard.Builder();
			View.OnClickListener aoeClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ActivityCollectionDetails.startActivityWithAreasOfExpertise(mActivity, aoes);
				}
			};

			AreaOfExpertise primaryAoe = getPrimaryAreaOfExpertise(aoes);
			if (primaryAoe != null)
			{
				builder.addDetailItem(R.string.provider_title_primary_aoe, primaryAoe.getName(), null);
						
				if (aoes.size() > 1)
					builder.showBottomButton(getString(R.string.provider_title_other_aoe), aoeClickListener);
				
			} else {
				builder.showBottomButton(getString(R.string.provider_title_aoe), aoeClickListener);
			}
		}
		card = (builder != null) ? builder.build(mActivity) : card;
		return card;
	}

	/**
	 * The same small dimension is used as the card's inner bottom padding and as its bottom
	 * margin. New MATCH_PARENT by WRAP_CONTENT params are created only when the card has none.
	 */
	private void addCardToView(@Nullable DetailCard card)
	{
		if (card != null && !mCardItems.contains(card))
		{
			int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.provider_detail_padding_small);
			card.setPadding(0, 0, 0, paddingBottom);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) card.getLayoutParams();
			if (params == null)
			{
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			params.bottomMargin = paddingBottom;
			mContainer.addView(card, params);
			mCardItems.add(card);
		}
	}

	/**
	 * Email row first, then phone row; the builder is created lazily by whichever comes first.
	 * Returns null when both are empty.
	 */
	private DetailCard getPhoneEmailCard()
	{
		DetailCard card = null;
		DetailCard.Builder builder = null;
		final String email = mProvider.getEmail();
		final String phoneNumber = mProvider.getPhoneFromAllSources();

		if (!TextUtils.isEmpty(email))
		{
			builder = new DetailCard.Builder();
			builder.addDetailItem(R.string.provider_title_general_email, email, R.drawable.ic_action_provider_email, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Passes empty subject and body strings, with a string resource as the app
					// picker's title.
					IntentUtils.createEmailIntent(mActivity, email, "", "", R.string.intent_picker_select_email);
				}
			});
		}

		if (!TextUtils.isEmpty(phoneNumber))
		{
			builder = (builder != null) ? builder : new DetailCard.Builder();
			builder.addDetailItem(R.string.provider_title_primary_phone, phoneNumber, R.drawable.ic_action_phone, new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Goes through the shared handler, whose state and permission results this
					// fragment passes on.
					mPhoneClickHandler.onPhoneClicked(phoneNumber);
				}
			});
		}

		card = (builder == null) ? card : builder.build(mActivity);

		return card;
	}
	
	private DetailCard getAffiliationCard()
	{
		DetailCard card = null;
		String affiliation = mProvider.getAffiliation();
		if (!TextUtils.isEmpty(affiliation))
		{
			DetailCard.Builder builder = new DetailCard.Builder();
            builder.addDetailItem(R.string.practice_title_affiliation, affiliation, null);
			card = builder.build(mActivity);
		}
		return card;
	}
	
	/**
	 * Returns the first specialty marked primary, or null if none is or the list is empty.
	 */
	private Specialty getPrimarySpecialty(ArrayList<Specialty> specialties)
	{
		Specialty result = null;
		for(Specialty specialty : specialties)
		{
			if (specialty.isPrimary())
			{
				result = specialty;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first area marked primary, or null if none is or the list is empty.
	 */
	private AreaOfExpertise getPrimaryAreaOfExpertise(ArrayList<AreaOfExpertise> aoes)
	{
		AreaOfExpertise result = null;
		for(AreaOfExpertise aoe : aoes)
		{
			if (aoe.isPrimary())
			{
				result = aoe;
				break;
			}
		}
		return result;
	}
	
	/**
	 * With street S, city C, state ST and zip Z, the result is "S\nC, ST Z". A null address, or
	 * any part that is empty, gives "".
	 */
	private String getStringAddressFromLocationAddress(LocationAddress address)
	{
		String result = "";
		if(address == null)
		{
			return result;
		}
		
		String street = address.getStreet();
		String city =  address.getCity();
		String state = address.getState();
		String zip =  address.getPostalCode();
		
		if (TextUtils.isEmpty(street) || TextUtils.isEmpty(city) || TextUtils.isEmpty(state) || TextUtils.isEmpty(zip))
		{
			return result;
		}
		
		// create the address string to return
		result = street + "\n" + city + ", " + state + " " + zip;
		
		return result;
	}
	
	private DetailCard getCommunicationPreferenceCard()
	{
		// The button opens communication preferences for the current provider.
		DetailCard card = new DetailCard.Builder().showBottomButton(getString(R.string.provider_communication_preferences), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityCommunicationPreferences.startActivity(mActivity, mProvider);
			}
		}).build(mActivity);
		return card;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes on every result without filtering by request code, so the phone handler decides
		// which ones are its own.
		mPhoneClickHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
