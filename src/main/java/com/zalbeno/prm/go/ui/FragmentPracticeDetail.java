/*
 * Shows one Practice, passed in the arguments, as a column of DetailCards inside a LinearLayout.
 * onCreate requires the practice and sets up a PhoneClickHandler, whose state is saved and
 * restored with the instance state and which receives permission results. onCreateView binds the
 * container and builds the cards every time the view is made. Up to three cards are added in a
 * fixed order: general facts, then phone and website, then locations, and a card with nothing to
 * show is skipped. Tapping an item opens the parent practice, dials through the handler, opens the
 * website in a Custom Tab, starts maps, or lists all locations.
 */
package com.zalbeno.prm.go.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.analytics.AnalyticsHelper;
import com.zalbeno.prm.go.model.LocationAddress;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.locations.PrmLocation;
import com.zalbeno.prm.go.utils.IntentUtils;
import com.zalbeno.prm.go.utils.PhoneClickHandler;
import com.zalbeno.prm.go.utils.SnackUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;

public class FragmentPracticeDetail extends BaseFragment {
    @SuppressWarnings("unused")
    public static final String TAG = "FragmentProviderDetail";
    private static final String GROUP_SCORE = "score";

    private Practice mPractice;
    private ArrayList<DetailCard> mCardItems;
    private PhoneClickHandler mPhoneClickHandler;

    @InjectView(R.id.provider_details_container)
    LinearLayout mContainer;

    public FragmentPracticeDetail() {
    }

    /**
     * The practice travels as a parcelable under "practice", and onCreate throws
     * IllegalStateException if the arguments lack it.
     */
    public static FragmentPracticeDetail newInstance(@NonNull Practice practice) {
        FragmentPracticeDetail fragment = new FragmentPracticeDetail();
        Bundle args = new Bundle();
        args.putParcelable("practice", practice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mPractice = args.getParcelable("practice");
        }

        if (mPractice == null) {
            throw new IllegalStateException("You must pass a Practice to the FragmentPracticeDetail.");
        }

        // Records the cards already placed in the container, so addCardToView can skip a card it
        // has already added.
        mCardItems = new ArrayList<>();

        // Init and restore objects.
        mPhoneClickHandler = PhoneClickHandler.createWithFragment(this);
        mPhoneClickHandler.restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_provider_details, container, false);
        ButterKnife.inject(this, v);
        addDataToContainer();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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

    private void addDataToContainer() {
        // Add the cards in order.
        DetailCard card = getFirstCard();
        DetailCard card2 = getPhoneWebsiteCard();
        DetailCard card3 = getLocationsCard();

        addCardToView(card);
        addCardToView(card2);
        addCardToView(card3);
    }

    private DetailCard getFirstCard() {
        DetailCard.Builder firstCardBuilder = new DetailCard.Builder();

        // Parent
        final Practice parentPractice = mPractice.getParentPractice();
        // The parent row can be tapped: it opens the detail screen for the parent practice and
        // logs the click.
        if (parentPractice != null) {
            firstCardBuilder.addDetailItem(R.string.practice_title_parent_practice, parentPractice.getName(),
                    R.drawable.ic_caret_right, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityPracticeDetail.startActivity(mActivity, parentPractice);
                            AnalyticsHelper.sendPracticeParentClickedEvent(mActivity);
                        }
                    });
        }

        // Type
        String s = mPractice.getType();
        if (!TextUtils.isEmpty(s)) {
            firstCardBuilder.addDetailItem(R.string.practice_title_type, s, null);
        }

        // In network, always display.
        firstCardBuilder.addDetailItem(R.string.practice_title_in_network,
                mPractice.isInNetwork() ? R.string.activity_options_yes : R.string.activity_options_no, null);

        // Affiliation
        s = mPractice.getAffiliation();
        if (!TextUtils.isEmpty(s)) {
            firstCardBuilder.addDetailItem(R.string.practice_title_affiliation, s, null);
        }

        // The in-network row is added unconditionally, so this card is never empty and is always
        // built.
        return firstCardBuilder.build(mActivity);
    }

    private DetailCard getPhoneWebsiteCard() {
        // The builder is created only once there is something to show, so the method returns null
        // when phone and website are both empty. With only a website, the card holds just the
        // website row.
        DetailCard.Builder phoneWebCardBuilder = null;

        // Website url
        final String website = mPractice.getWebsite();
        // Phone number
        final String phoneNumber = mPractice.getPhone();

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneWebCardBuilder = new DetailCard.Builder();
            phoneWebCardBuilder.addDetailItem(R.string.provider_title_primary_phone, phoneNumber,
                    R.drawable.ic_action_phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialing goes through the shared handler, which this fragment
                            // supplies with saved state and permission results.
                            mPhoneClickHandler.onPhoneClicked(phoneNumber);
                        }
                    });
        }

        if (!TextUtils.isEmpty(website)) {
            if (phoneWebCardBuilder == null) {
                phoneWebCardBuilder = new DetailCard.Builder();
            }
            phoneWebCardBuilder.addDetailItem(R.string.practice_title_webstie, website,
                    R.drawable.ic_action_world, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When ensureValidUri returns null, a snackbar is shown instead of a
                            // tab. Otherwise the page opens in a Custom Tab that shows the page
                            // title and uses the primary dark toolbar colour.
                            Uri uri = Utils.ensureValidUri(website);
                            if (uri == null) {
                                SnackUtils.make(mActivity).text(R.string.practice_fail_no_web).show();
                            } else {
                                int toolbarColor = ContextCompat.getColor(mActivity, R.color.color_primary_dark);
                                CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder()
                                        .setShowTitle(true)
                                        .setToolbarColor(toolbarColor)
                                        .build();
                                tabsIntent.launchUrl(mActivity, uri);
                            }
                        }
                    });
        }

        return phoneWebCardBuilder == null ? null : phoneWebCardBuilder.build(mActivity);
    }

    private DetailCard getLocationsCard() {
        ProviderLocation primaryLocation = mPractice.getPrimaryLocation();
        DetailCard.Builder locationsCardBuilder = new DetailCard.Builder();
        final ArrayList<ProviderLocation> locations = mPractice.getLocationList();
        // Both bottom-button variants share this listener. It copies the ProviderLocation list
        // into a PrmLocation list, which compiles only because ProviderLocation is a PrmLocation,
        // and passes the practice along to the list screen.
        View.OnClickListener locationCardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locations != null) {
                    ActivityLocationList.startActivity(mActivity,
                            new ArrayList<PrmLocation>(locations), mPractice);
                    AnalyticsHelper.sendPracticeAllLocationsViewedEvent(mActivity);
                }
            }
        };

        // There are three cases. With a primary location, the card gets an address row when a full
        // address exists and an "all locations" button when the list is non-empty, and the card is
        // returned even if it got neither. With no primary location but a non-empty list, it gets
        // only a "locations" button. Otherwise no card is made.
        if (primaryLocation != null) {
            LocationAddress addr = primaryLocation.getMailingAddress();
            final String address = getStringAddressFromLocationAddress(addr);
            if (!TextUtils.isEmpty(address)) {
                locationsCardBuilder.addDetailItem(R.string.provider_title_primary_location, address, R.drawable.ic_action_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = IntentUtils.createMapsIntent(address);
                        // The navigate event is logged before the intent is sent, so it is counted
                        // even when no app handles the intent and the snackbar appears instead.
                        AnalyticsHelper.sendNavigateEvent(mActivity);
                        if (!IntentUtils.sendIntent(mActivity, intent)) {
                            SnackUtils.make(mActivity)
                                    .text(R.string.provider_fail_no_map)
                                    .show();
                        }
                    }
                });
            }
            if (locations != null && locations.size() > 0) {
                locationsCardBuilder.showBottomButton(getString(R.string.provider_btn_all_locations), locationCardListener);
            }
        } else if (locations != null && locations.size() > 0) {
            locationsCardBuilder.showBottomButton(getString(R.string.provider_btn_locations), locationCardListener);
        } else {
            locationsCardBuilder = null;
        }

        return locationsCardBuilder != null ? locationsCardBuilder.build(mActivity) : null;
    }

    /**
     * Adds the card to the container, with spacing below it, unless it was already added.
     *
     * @param card The DetailCard to add to the container.
     */
    private void addCardToView(@Nullable DetailCard card) {
        // A null card, or one already in mCardItems, is ignored, so calling this twice with the
        // same card adds it only once.
        if (card != null && !mCardItems.contains(card)) {
            // The same small dimension is used as both the card's bottom padding and its bottom
            // margin. Existing LinearLayout params are reused; otherwise the card fills the width
            // and wraps its height.
            int padding = getResources().getDimensionPixelOffset(R.dimen.provider_detail_padding_small);
            card.setPadding(0, 0, 0, padding);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) card.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.bottomMargin = padding;

            mContainer.addView(card, layoutParams);
            mCardItems.add(card);
        }
    }

    private String getStringAddressFromLocationAddress(LocationAddress address) {
        if (address == null) {
            return "";
        }
        String street = address.getStreet();
        String city = address.getCity();
        String state = address.getState();
        String postalCode = address.getPostalCode();

        // If any part is missing the result is "", which getLocationsCard treats as having no
        // address row. Example: street S, city C, state ST and postal code P give "S\nC, ST P".
        if (TextUtils.isEmpty(street) || TextUtils.isEmpty(city) || TextUtils.isEmpty(state)
                || TextUtils.isEmpty(postalCode)) {
            return "";
        } else {
            return street + "\n" + city + ", " + state + " " + postalCode;
        }
    }
}
