/*
 * Loads a provider's locations for one territory and later posts which of them should be attached
 * to that territory and which detached. loadProviderLocations takes the locations from a supplied
 * list or from the API. Either way, it records those already mapped to the territory in
 * mExistingLocations before the view sees them. attachProviderLocationsToTerritory compares the
 * user's selection against that set to build the POST body, so a load must come first for anything
 * to be detached. The set is saved to and restored from the Bundle, and mRequestInProgress lets
 * only one attach run at a time.
 */
package com.zalbeno.prm.go.presenters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.gson.CustomActivityCloseApiResponse;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.views.PrmProviderLocationListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ProviderLocationsListPresenter extends BasePresenter<PrmProviderLocationListView> implements IProviderLocationListPresenter<PrmProviderLocationListView> {
    /**
     * Passed with each API request; cancel hands this same tag to Utils.cancelApi.
     */
    public static final String TAG = ProviderLocationsListPresenter.class.getSimpleName();
    private static final String EXTRA_EXISTING_LOCATIONS = "existing_locations";

    /**
     * Locations that were mapped to the territory when loaded. Membership uses ProviderLocation's
     * equals and hashCode, which decides what counts as already attached.
     */
    private Set<ProviderLocation> mExistingLocations;
    /**
     * Not saved with the state: a recreated presenter has no subscriber to clear it.
     */
    private boolean mRequestInProgress;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        if (bundle != null) {
            ArrayList<ProviderLocation> tempLocations = bundle.getParcelableArrayList(EXTRA_EXISTING_LOCATIONS);
            if (tempLocations != null) {
                // Rebuilt as a set from the saved list, so locations that are equal under equals
                // collapse into one.
                mExistingLocations = new HashSet<>(tempLocations);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // An empty set is not saved, so it comes back as null; the JSON builder treats null and
        // empty alike.
        if (mExistingLocations != null && mExistingLocations.size() > 0) {
            bundle.putParcelableArrayList(EXTRA_EXISTING_LOCATIONS, new ArrayList<>(mExistingLocations));
        }
    }

    @Override
    public void loadProviderLocations(@NonNull Provider provider, @NonNull Territory territory, @Nullable ArrayList<ProviderLocation> cachedLocations) {
        if (cachedLocations != null) {
            // A supplied list skips the request and the progress indicator but still records the
            // mapped locations.
            addItemsToExistingTerritoriesList(cachedLocations);
            view.onProviderLocationsRetrieved(cachedLocations);
        } else {
            showProgress(true);
            ZalbenoApi.fetchProviderLocations(getContext(), provider, territory, TAG)
                    .map(new Func1<ArrayList<ProviderLocation>, ArrayList<ProviderLocation>>() {
                        @Override
                        public ArrayList<ProviderLocation> call(ArrayList<ProviderLocation> providerLocations) {
                            // Runs in map, before the subscriber, so the set is filled before the
                            // view receives the list.
                            addItemsToExistingTerritoriesList(providerLocations);
                            return providerLocations;
                        }
                    })
                    .subscribe(new Subscriber<ArrayList<ProviderLocation>>() {
                        @Override
                        public void onCompleted() {
                            // Progress is hidden on completion and on error.
                            showProgress(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed fetch only hides progress; nothing is reported to the view.
                            showProgress(false);
                        }

                        @Override
                        public void onNext(ArrayList<ProviderLocation> providerLocations) {
                            if (view != null) {
                                view.onProviderLocationsRetrieved(providerLocations);
                            }
                        }
                    });
        }
    }

    @Override
    public void attachProviderLocationsToTerritory(@NonNull final Provider provider, @NonNull final Territory territory, @NonNull final ArrayList<ProviderLocation> providerLocations) {
        // Ignored while an earlier attach is still running; the flag is set before the request
        // starts.
        if (!mRequestInProgress) {
            mRequestInProgress = true;
            showProgress(true);

            Observable.just(providerLocations)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<ArrayList<ProviderLocation>, JsonObject>() {
                        @Override
                        public JsonObject call(ArrayList<ProviderLocation> providerLocations) {
                            // Create the list of territory info
                            JsonArray territoryInformationArray = new JsonArray();

                            // Add this territory info
                            JsonObject territoryInfoJson = createJsonObjectFromLocationList(provider, territory, providerLocations);
                            // The body holds one entry for this territory: {"data":
                            // {"territoryInfo": [ {providerId, territoryId, providerLocations,
                            // deletepls} ]}}.
                            territoryInformationArray.add(territoryInfoJson);

                            JsonObject dataJson = new JsonObject();
                            dataJson.add("territoryInfo", territoryInformationArray);

                            JsonObject finalJson = new JsonObject();
                            finalJson.add("data", dataJson);

                            return finalJson;
                        }
                    })
                    .flatMap(new Func1<JsonObject, Observable<CustomActivityCloseApiResponse>>() {
                        @Override
                        public Observable<CustomActivityCloseApiResponse> call(JsonObject customActivityCloseJson) {
                            Observable<CustomActivityCloseApiResponse> result = null;
                            if (getContext() != null) {
                                // The flag was set when the attach started; every terminal
                                // callback clears it.
                                result = ZalbenoApi.postProviderToTerritory(getContext(), customActivityCloseJson, territory, TAG);
                            }
                            return result;
                        }
                    })
                    .subscribe(new Subscriber<CustomActivityCloseApiResponse>() {
                        @Override
                        public void onCompleted() {
                            Timber.d("");
                            // Clears the flag; hiding progress is left to onNext and onError.
                            mRequestInProgress = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.d("");

                            // Failure clears the flag too, so the user can retry; the view is told
                            // nothing beyond progress being hidden.
                            mRequestInProgress = false;
                            showProgress(false);
                        }

                        @Override
                        public void onNext(CustomActivityCloseApiResponse customActivityCloseResponseApi) {
                            Timber.d("");

                            // Cleared on success so another attach can start.
                            mRequestInProgress = false;

                            // Mark the provider as successfully added to this territory
                            if (view != null) {
                                view.onAddProviderSucceeded();
                            }

                            showProgress(false);
                        }
                    });
        }
    }

    /**
     * Create a json object in the format that the Api requires
     *
     * @return - new json object setup for this territory
     */
    private JsonObject createJsonObjectFromLocationList(@NonNull Provider provider, @NonNull Territory territory, @NonNull ArrayList<ProviderLocation> allLocations) {

        /*
        Format:
        {
            "providerId": 593177,
            "territoryId": 96223,
            "providerLocations": [ 224612, 224502 ],
            "deletepls": [ 224623, 224534 ]
        }
         */

        JsonObject territoryInformationJson = new JsonObject();
        territoryInformationJson.addProperty("providerId", provider.getId());
        territoryInformationJson.addProperty("territoryId", territory.getId());

        JsonArray addedLocationIdsArray = new JsonArray();
        JsonArray deleatableTerritoriesArray = new JsonArray();

        // Works on a copy, so the recorded set is unchanged and a later attach compares against
        // the same loaded state.
        Set<ProviderLocation> deletableTerritories;

        // Only if this was an existing territory should there be deletable locations
        if (mExistingLocations != null && mExistingLocations.size() != 0) {
            // Make a copy of the existing locations
            deletableTerritories = new HashSet<>(mExistingLocations);
        } else {
            // With nothing recorded, nothing is detached and every selected location is added.
            deletableTerritories = new HashSet<>();
        }

        // Create the addedLocationIdsArray from these items
        int size = allLocations.size();
        for (int i = 0; i < size; i++) {
            ProviderLocation providerLocation = allLocations.get(i);

            // A selected location that is already mapped needs no change, so it is removed from
            // the deletable copy; an unmapped one is added. For example, existing {A, B} and
            // selection [A, C] give providerLocations [C] and deletepls [B].
            if (!deletableTerritories.contains(providerLocation)) {
                // Not provided as a deletable location so add it to the normal array
                addedLocationIdsArray.add(new JsonPrimitive(providerLocation.getProviderLocationId()));
            } else {
                // Provided in the deletable set so remove it as a deletable territory object
                deletableTerritories.remove(providerLocation);
            }
        }

        // The deletable territories array can now be created
        for (ProviderLocation deletableTerritory : deletableTerritories) {
            // The ids come from a HashSet, so their order in the array is not fixed.
            deleatableTerritoriesArray.add(new JsonPrimitive(deletableTerritory.getProviderLocationId()));
        }

        // Only newly selected locations go in providerLocations; already mapped ones that stay
        // selected appear in neither array.
        territoryInformationJson.add("providerLocations", addedLocationIdsArray);
        territoryInformationJson.add("deletepls", deleatableTerritoriesArray);

        return territoryInformationJson;
    }

    @Override
    public Set<ProviderLocation> getExistingLocations() {
        // Returns the field itself, not a copy. It stays null until a non-empty load or a restore
        // sets it.
        return mExistingLocations;
    }

    @Override
    public void cancel() {
        // Cancels API requests carrying TAG and hides the progress indicator.
        Utils.cancelApi(TAG);
        if (view != null) {
            view.showProgressIndicator(false);
        }
    }

    private void addItemsToExistingTerritoriesList(ArrayList<ProviderLocation> providerLocations) {
        // Null or empty input leaves the set as it was, including null.
        if (providerLocations == null || providerLocations.size() == 0) {
            return;
        }

        // Ensure the list is instantiated
        if (mExistingLocations == null) {
            mExistingLocations = new HashSet<>();
        }

        // Keep only the locations already mapped to the territory
        ProviderLocation providerLocation;
        int size = providerLocations.size();
        for (int i = 0; i < size; i++) {
            providerLocation = providerLocations.get(i);
            // Only mapped locations are recorded. The set only grows, so a second load adds to it
            // without removing earlier entries.
            if (providerLocation.isTerritoryMapped()) {
                mExistingLocations.add(providerLocation);
            }
        }
    }

    private void showProgress(boolean value) {
        if (view != null) {
            view.showProgressIndicator(value);
        }
    }
}
