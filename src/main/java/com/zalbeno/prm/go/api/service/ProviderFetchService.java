/*
 * Fetches provider data from the Zalbeno API on a background service and posts the parsed results
 * as a ProvidersFetchEvent tagged with the caller's tag. performOperation reads the fetch flags
 * and either a ready-made query map or filter extras, then dispatches on the "type" extra: a
 * filtered list, a single provider by ID, recent providers, or the providers of one practice. A
 * single provider is enriched in place with its primary practice and, depending on the flags, its
 * locations, specialties and areas of expertise, each fetched by a further call. The nested
 * Builder packs these options into the Intent that starts the service.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.QueryParamUtils;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.api.ProvidersFetchEvent;
import com.zalbeno.prm.go.model.AreaOfExpertise;
import com.zalbeno.prm.go.model.Practice;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Specialty;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Designed to fetch information about a single Provider, or an entire List (when paginating) and returning it through
 * the {@link ProvidersFetchEvent}.
 */
public class ProviderFetchService extends BaseApiIntentService {

    public static final String TAG = "ProviderFetchService";

    // Additional calls for a single Provider
    private static final String EXTRA_FETCH_PRACTICES = "fetch_practices";
    private static final String EXTRA_FETCH_LOCATIONS = "fetch_locations";
    private static final String EXTRA_FETCH_SPECIALTIES = "fetch_specialties";
    private static final String EXTRA_FETCH_AOE = "fetch_expertise";

    // Filter params
    private static final String EXTRA_SPECIALTY_IDS = "specialty_ids";
    private static final String EXTRA_AOE_IDS = "aoe_ids";

    private boolean mFetchListOfPractices;
    private boolean mFetchListOfLocations;
    private boolean mFetchListOfSpecialties;
    private boolean mFetchListOfExpertise;

    public ProviderFetchService() {
        super(ProviderFetchService.TAG);
    }

    @Override
    protected void performOperation(final Intent intent) {
        // With no "type" extra the intent is treated as a single-provider fetch (type 2), which
        // then requires the "provider" extra; Builder.start replaces a type of 0 with 1 before
        // starting.
        final int type = intent.getIntExtra("type", 2);

        // These flags are instance state set on each run and read later by fetchProviderById, so
        // they must be assigned before the dispatch below.
        mFetchListOfPractices = intent.getBooleanExtra(EXTRA_FETCH_PRACTICES, false);
        mFetchListOfLocations = intent.getBooleanExtra(EXTRA_FETCH_LOCATIONS, false);
        mFetchListOfSpecialties = intent.getBooleanExtra(EXTRA_FETCH_SPECIALTIES, false);
        mFetchListOfExpertise = intent.getBooleanExtra(EXTRA_FETCH_AOE, false);

        // A bundled query map takes precedence; in that case buildQueryMap is skipped, so the
        // query, paging, specialty and AOE extras are not read here.
        if (intent.hasExtra("query_map")) {
            mQueryMap = Builder.unbundleQueryMap(intent);
        } else {
            buildQueryMap(intent);
        }

        // Only ApiException is caught; the IllegalStateException thrown for a missing provider or
        // practice ID passes out of this method.
        try {
            switch (type) {
                case 1: {
                    fetchProviders();
                    break;
                }
                case 2: {
                    fetchProviderById(intent);
                    break;
                }
                // TYPE_RECENTS is 1000, set through Builder.recents().
                case Builder.TYPE_RECENTS: {
                    fetchProvidersRecents();
                    break;
                }
                case 7: {
                    fetchProvidersForPractice(intent);
                    break;
                }
                // Any other type value does nothing and posts no event.
                default: {
                    // Do nothing
                }
            }
        } catch ( ApiException exception ) {
            // A failure event goes to the caller's group unless the API flagged the error as a
            // no-auth event; the exception is logged in both cases.
            if ( !exception.isNoAuthEvent() ) {
                ApiFailureEvent.build().exception(exception).group(mCallingTag).post();
            }
            Timber.e(exception, "API Exception occurred.");
        }
    }

    /**
     * An empty or null JSON string posts nothing; otherwise the parsed list is posted as returned
     * by the serializer.
     */
    @Override protected void handleResultsFromPassedInUrl(Intent intent , String jsonString) {
        if ( !TextUtils.isEmpty(jsonString) ) {
            ArrayList<Provider> providers = ApiSerializationProvider.serializeProviders(jsonString);
            postEventToMainThread(new ProvidersFetchEvent(mCallingTag, providers));
        }
    }

    private void buildQueryMap( Intent intent ) {
        final String query = intent.getStringExtra("query");
        // Paging values are stored on the inherited fields, so fetchProvidersRecents can later use
        // mPageSize.
        mPageOffset = intent.getIntExtra("page_offset", 0);
        mPageSize = intent.getIntExtra("page_size", -1);
        final ArrayList<String> specialtyIds = intent.getStringArrayListExtra(EXTRA_SPECIALTY_IDS);
        final ArrayList<String> aoeIds = intent.getStringArrayListExtra(EXTRA_AOE_IDS);

        mQueryMap = QueryParamUtils.buildQueryParams(query, mPageSize, mPageOffset, specialtyIds, aoeIds);
    }

    /**
     * Fetch a list of Providers based on the filters passed in.
     */
    private void fetchProviders() throws ApiException {
    	// The provider list URL gets the current query map appended, so paging and filters built
    	// above apply to it.
    	String url = appendQueryMapToUrl(ZalbenoUrlProvider.build().provider());

        final String jsonString = ZalbenoApi.getProvidersJson(getApplicationContext(), url, getCallingTag());
        final ArrayList<Provider> providers = ApiSerializationProvider.serializeProviders(jsonString);
        if ( providers != null ) {
            postEventToMainThread(new ProvidersFetchEvent(mCallingTag, providers));
        }
    }

    /**
     * Fetches a single Provider by the ID in the intent's "provider" extra.
     */
    private void fetchProviderById( Intent intent ) throws ApiException {
        // An empty or missing ID fails fast with IllegalStateException before any network call.
        final String id = intent.getStringExtra("provider");
        if ( TextUtils.isEmpty(id) ) {
            throw new IllegalStateException("To fetch a Provider by ID, you must pass an ID.");
        }
        String url = appendQueryMapToUrl(ZalbenoUrlProvider.build().provider().path(id));

        final String jsonString = ZalbenoApi.getProvidersJson(getApplicationContext(), url, mCallingTag);
        final ArrayList<Provider> providers = ApiSerializationProvider.serializeProviders(jsonString);
        // Only the first parsed provider is used; an empty or null result posts nothing.
        if ( providers != null && providers.size() > 0 ) {
            final Provider provider = providers.get(0);
            if ( provider != null ) {

                // The primary practice is looked up on every single-provider fetch, regardless of
                // the flags; a null result leaves the provider unchanged.
                final Practice practice = fetchPrimaryPractice(provider);
                if ( practice != null ) {
                    provider.setPrimaryPractice(practice);
                }

                // Get and save locations
                if ( mFetchListOfLocations ) {
                    // fetchLocations returns an empty list when the call fails, so a failed
                    // sub-fetch just skips the add and the provider is still posted.
                    ArrayList<ProviderLocation> locations = fetchLocations(provider);
                    if ( locations != null && locations.size() > 0 ) {
                        provider.addLocationsToList(locations);
                    }
                }

                if ( mFetchListOfSpecialties ) {
                    ArrayList<Specialty> specialties = fetchSpecialties(provider);
                    if ( specialties != null && specialties.size() > 0 ) {
                        provider.addSpecialtiesToList(specialties);
                    }
                }

                if ( mFetchListOfExpertise ) {
                    ArrayList<AreaOfExpertise> aoes = fetchAreaOfExpertise(provider);
                    if ( aoes != null && aoes.size() > 0 ) {
                        provider.addAreasOfExpertiseToList(aoes);
                    }
                }

                // Check for subscriber on ProvidersFetchEvent
                if ( EventBus.getDefault().hasSubscriberForEvent(ProvidersFetchEvent.class) ) {
                    postEventToMainThread(new ProvidersFetchEvent(mCallingTag, provider));
                }

            }
        }
    }

    /**
     * Fetches a list of recent Providers.
     */
    private void fetchProvidersRecents() throws ApiException {
        // Recent providers use only the page size; the query map is not applied to this call.
        String jsonString = ZalbenoApi.getProvidersRecent(getApplicationContext(), mPageSize, mCallingTag);
        ArrayList<Provider> providers = ApiSerializationProvider.serializeProviders(jsonString);
        postEventToMainThread(new ProvidersFetchEvent(mCallingTag, providers));
    }

    /**
     * Get a list of locations using the {@code provider} passed in'd ID.
     */
    private ArrayList<ProviderLocation> fetchLocations( Provider provider ) {
        // A null provider gives null; an ApiException is logged and swallowed, returning an empty
        // list instead of failing the whole provider fetch.
        if ( provider == null ) {
            return null;
        }
        
        final ArrayList<ProviderLocation> locations = new ArrayList<ProviderLocation>();

        try {
            String jsonString = ZalbenoApi.getLocationsForProviderJson(getApplicationContext(),
                    provider.getId(),
                    mCallingTag);
            ArrayList<ProviderLocation> foundLocations =
                    ApiSerializationProvider.serializeProviderLocations(jsonString);
            if ( foundLocations != null ) {
                locations.addAll(foundLocations);
            }
        } catch ( ApiException e ) {
            Timber.e(e, "Failed getting Location: %s", provider.getId());
        }

        return locations;
    }

    /**
     * Get a list of practices using the {@code provider} passed in'd ID.
     */
    private ArrayList<Practice> fetchPractices( Provider provider ) {
        // Same pattern as fetchLocations: null for a null provider, and an empty list when the
        // call throws.
        if ( provider == null ) {
            return null;
        }

        final ArrayList<Practice> practices = new ArrayList<>();

        try {
            String jsonString = ZalbenoApi.getPracticesForProviderJson(getApplicationContext(),
                    provider.getId(),
                    mCallingTag);
            ArrayList<Practice> foundPractices = ApiSerializationProvider.serializePractices(jsonString);
            if ( foundPractices != null ) {
                practices.addAll(foundPractices);
            }
        } catch ( ApiException e ) {
            Timber.e(e, "Failed getting Practice: %s", provider.getId());
        }

        return practices;
    }

    /**
     * Get Primary Practice of a {@code provider} by using its Primary Location's instance of {@link ProviderLocation#getPractice()}.
     * @param provider Provider we will be getting the Primary Practice of.
     * @return The Provider's primary practice (if available in primary location)
     */
    private Practice fetchPrimaryPractice(@NonNull Provider provider) {
        // Returns null when there is no primary location, the location has no practice, or that
        // practice's ID is empty.
        ProviderLocation primaryLocation = provider.getPrimaryLocation();
        if (primaryLocation == null || primaryLocation.getPractice() == null ||
                TextUtils.isEmpty(primaryLocation.getPractice().getId())) {
            return null;
        }

        Practice prac = primaryLocation.getPractice();
        String practiceId = prac.getId();

        // This URL is built without appendQueryMapToUrl, so the list filters and paging are not
        // sent with the practice lookup.
        String url = ZalbenoUrlProvider.build().practices().path(practiceId).build(getApplicationContext());
        String jsonString;
        try {
            jsonString = ZalbenoApi.getJsonFromServer(getApplicationContext(), url, mCallingTag);
        } catch (ApiException e) {
            Timber.e(e, "Error getting Primary Practice from Provider with ID: %s", practiceId);
            return null;
        }

        ArrayList<Practice> practices = ApiSerializationProvider.serializePractices(jsonString);
        // Of the parsed practices only the first is returned; null or empty results give null.
        if (practices != null && practices.size() > 0) {
            return practices.get(0);
        } else {
            return null;
        }
    }

    /**
     * Fetch a list of specialties using the {@code provider} passed in'd ID.
     */
    private ArrayList<Specialty> fetchSpecialties( Provider provider ) {
        // Null for a null provider; an ApiException is logged and an empty list returned.
        if ( provider == null ) {
            return null;
        }

        final ArrayList<Specialty> specialties = new ArrayList<>();

        try {
            String jsonString = ZalbenoApi.getSpecialtiesForProviderJson(getApplicationContext(),
                    provider.getId(),
                    mCallingTag);
            ArrayList<Specialty> foundSpecialties = ApiSerializationProvider.serializeSpecialties(jsonString);
            if ( foundSpecialties != null ) {
                specialties.addAll(foundSpecialties);
            }

        } catch ( ApiException e ) {
            Timber.e(e, "Failed getting Specialty: %s", provider.getId());
        }

        return specialties;
    }

    /**
     * Fetch a list of Area's of Expertise using the {@code provider} passed in'd ID.
     */
    private ArrayList<AreaOfExpertise> fetchAreaOfExpertise( Provider provider ) {
        // Null for a null provider; an ApiException is logged and an empty list returned.
        if ( provider == null ) {
            return null;
        }

        final ArrayList<AreaOfExpertise> aoes = new ArrayList<AreaOfExpertise>();

        try {
            String jsonString = ZalbenoApi.getAreasOfExpertiseForProviderJson(getApplicationContext(), provider.getId(),
                    mCallingTag);
            ArrayList<AreaOfExpertise> foundAoes = ApiSerializationProvider.serializeAreasOfExpertise(jsonString);
            if ( foundAoes != null ) {
                aoes.addAll(foundAoes);
            }
        } catch ( ApiException e ) {
            Timber.e(e, "Failed getting Specialty: %s", provider.getId());
        }

        return aoes;
    }

    private void fetchProvidersForPractice(Intent intent) throws ApiException {
        String practiceId = intent.getStringExtra("practice_id");
        // A missing practice ID throws IllegalStateException, which performOperation does not
        // catch.
        if (TextUtils.isEmpty(practiceId)) {
            throw new IllegalStateException("You must pass a practice ID in to get a list of providers by practice");
        }

        // The URL is the practice's path followed by "Providers", with the query map appended.
        String url = appendQueryMapToUrl(ZalbenoUrlProvider.build().practices().path(practiceId).path("Providers"));

        String jsonResponse = ZalbenoApi.getProvidersJson(getApplicationContext(), url, getCallingTag());
        ArrayList<Provider> providers = ApiSerializationProvider.serializeProviders(jsonResponse);
        if (providers != null) {
            postEventToMainThread(new ProvidersFetchEvent(mCallingTag, providers));
        }
    }

    /**
     * Collects fetch options and filters and writes them as Intent extras under the keys
     * performOperation reads.
     */
    public static class Builder extends ServiceBuilder {

        /**
         * TYPE_RECENTS matches the case in performOperation that fetches recent providers.
         */
        private static final int TYPE_RECENTS = 1000;

        private static final int TYPE_SPECIALTIES = 1001;

        private static final int TYPE_TERRITORIES = 1002;

        private boolean fetchPractices;

        private boolean fetchLocations;

        private boolean fetchSpecialties;

        private boolean fetchAreaOfExpertise;

        private ArrayList<String> specialtyIds;

        /**
         * Sets all four sub-fetch flags at once; each defaults to false when not called.
         */
        public Builder fetchAdditionalData( boolean fetchPractices, boolean fetchLocations, boolean fetchSpecialties,
                              boolean fetchAreaOfExpertise ) {
            this.fetchPractices = fetchPractices;
            this.fetchLocations = fetchLocations;
            this.fetchSpecialties = fetchSpecialties;
            this.fetchAreaOfExpertise = fetchAreaOfExpertise;
            return this;
        }

        public Builder recents() {
            type = TYPE_RECENTS;
            return this;
        }

        /**
         * Repeated calls accumulate: the first call copies the list, later ones append, and
         * duplicates are kept, so specialtyIds([a]) then specialtyIds([b, c]) gives [a, b, c].
         */
        public Builder specialtyIds(@NonNull ArrayList<String> specialtyIds) {
            if ( this.specialtyIds == null ) {
                this.specialtyIds = new ArrayList<>(specialtyIds);
            } else {
                this.specialtyIds.addAll(specialtyIds);
            }
            return this;
        }

        /**
         * Maps each Specialty to its ID and merges them through specialtyIds, so it accumulates
         * with earlier calls in the same way.
         */
        public Builder specialties(@NonNull ArrayList<Specialty> specialties) {
            ArrayList<String> ids = new ArrayList<>();
            for ( Specialty specialty : specialties) {
                ids.add(specialty.getId());
            }
            return specialtyIds(ids);
        }

        @Override public void start( Context context ) {
            final Intent intent = new Intent(context, ProviderFetchService.class);

            // A builder whose type was never set starts a filtered list fetch rather than the
            // service's own default of a single provider.
            if ( type == 0 ) {
                type = 1; // Default type to fetching a list.
            }

            BaseApiIntentService.addDefaultDataToIntent(intent, callingTag);
            addParamsToIntent(intent);

            intent.putExtra(EXTRA_FETCH_PRACTICES, fetchPractices);
            intent.putExtra(EXTRA_FETCH_LOCATIONS, fetchLocations);
            intent.putExtra(EXTRA_FETCH_SPECIALTIES, fetchSpecialties);
            intent.putExtra(EXTRA_FETCH_AOE, fetchAreaOfExpertise);

            // The specialty filter extra is written only when IDs were given; buildQueryMap then
            // reads a null list.
            if ( specialtyIds != null ) {
                intent.putExtra(EXTRA_SPECIALTY_IDS, specialtyIds);
            }
            context.startService(intent);
        }

    }
}
