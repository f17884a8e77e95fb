/*
 * Guides adding a provider to a territory, starting from either a territory or a provider. Given a
 * territory it first shows FragmentProviderSelector; given a provider it shows
 * FragmentTerritories. A click event from either screen replaces it with
 * FragmentProviderLocationSelector on the back stack. Locations fetched there come back as events
 * and are cached in an ArrayMap keyed by provider and territory ids, so opening the same pair
 * again passes the cached list. A MaterialMenuDrawable in the toolbar changes icon state with back
 * stack depth, and its state, the territory and the provider survive recreation through the saved
 * state bundle.
 */
package com.zalbeno.prm.go.ui.territories;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;

import com.zalbeno.prm.go.MaterialMenuDrawable;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.clickevents.TerritoryClickEvent;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.model.ProviderLocation;
import com.zalbeno.prm.go.model.Territory;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.FragmentProviderSelector;
import com.zalbeno.prm.go.ui.FragmentTerritories;

import java.util.ArrayList;

public class ActivityTerritoryAddProvider extends BaseActivity {
    public static final String TAG = ActivityTerritoryAddProvider.class.getSimpleName();
    public static final int REQUEST_CODE_ADD_PROVIDER = 1255;

    private static final String MAP_KEY_PROVIDER = "provider:";
    private static final String MAP_KEY_TERRITORY = "territory:";
    private static final String EXTRA_DRAWABLE_STATE = "drawable_state";

    private MaterialMenuDrawable mDrawable;

    private Provider mProvider;
    private Territory mTerritory;

    /**
     * Keyed by getMapKey; kept only in memory, not written in onSaveInstanceState, and emptied by
     * onTrimMemory.
     */
    private ArrayMap<String, ArrayList<ProviderLocation>> mProviderLocationMap;

    /**
     * Stays 0 on first launch, since only the saved-state branch of onCreate assigns it;
     * onPostCreate reads it when building the drawable.
     */
    private int mDrawableState;

    public static Intent getLaunchIntentForTerritory(Context context, @NonNull Territory territory) {
        Intent intent = new Intent(context, ActivityTerritoryAddProvider.class);
        intent.putExtra("territory", territory);

        return intent;
    }

    public static Intent getLaunchIntentForProvider(Context context, @NonNull Provider provider) {
        Intent intent = new Intent(context, ActivityTerritoryAddProvider.class);
        intent.putExtra("provider", provider);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter transition is applied only on first launch, and before super.onCreate, so
        // recreation does not replay it.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.translate_from_bottom, R.anim.alpha_to_half);
        }

        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Fragment fragment = findFragmentByTag("FragmentProviderSelector");

            if (fragment == null) {
                mTerritory = getIntent().getParcelableExtra("territory");
                mProvider = getIntent().getParcelableExtra("provider");

                // The territory wins when both extras are present; with neither extra, no fragment
                // is added.
                if (mTerritory != null) {
                    addFragment(FragmentProviderSelector.newInstance(mTerritory, 36928,
                            R.string.provider_add_title_add_provider, false),
                        "FragmentProviderSelector", false, false);
                } else if (mProvider != null) {
                    addFragment(FragmentTerritories.newInstance(null, true, false, R.string.action_add_provider_to_territory),
                            "FragmentTerritories", false, false);
                }
            } else {
                attemptToAttachFragment(fragment);
            }
        } else {
            // On recreation only the fields are read back; 98155 is the fallback when no drawable
            // state was saved.
            mTerritory = savedInstanceState.getParcelable("territory");
            mProvider = savedInstanceState.getParcelable("provider");
            mDrawableState = savedInstanceState.getInt(EXTRA_DRAWABLE_STATE, 98155);
        }

        // Registered on every create; an empty back stack sets icon state 98153 and any deeper
        // stack sets 98152.
        mFragmentManger.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = mFragmentManger.getBackStackEntryCount();

                if (count == 0) {
                    mDrawable.animateIconState(98153);
                } else if (count > 0) {
                    mDrawable.animateIconState(98152);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawable == null) {
            mDrawable = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

            // Example: first launch leaves mDrawableState at 0, so the icon starts at 98153; a
            // restored 98152 is applied as it is, and a restored 98155 also falls back to 98153.
            if (mDrawableState == 98155 || mDrawableState <= 0) {
                mDrawable.setIconState(98153);
            } else {
                mDrawable.setIconState(mDrawableState);
            }
        }

        getToolbar().setNavigationIcon(mDrawable);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_provider_specialty_filter);
    }

    @Override
    protected void resume() {
    }

    @Override
    protected boolean homeClicked() {
        // Pops one fragment while the back stack has any, and finishes only at the root, the same
        // as onBackPressed.
        if (!emulateBackPress()) {
            finish();
        }

        return true;
    }

    @Override
    protected int setDrawerPosition() {
        return -1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mTerritory != null) {
            outState.putParcelable("territory", mTerritory);
        }

        if (mProvider != null) {
            outState.putParcelable("provider", mProvider);
        }

        // mDrawable is assigned in onPostCreate, so this depends on onPostCreate having run before
        // state is saved.
        int currentDrawableState = mDrawable.getIconState();
        outState.putInt(EXTRA_DRAWABLE_STATE, currentDrawableState);
    }

    @Nullable
    private ArrayList<ProviderLocation> getCachedLocationsForProvider(@Nullable Provider provider, @Nullable Territory territory) {
        ArrayList<ProviderLocation> list = null;

        if (provider != null && mProviderLocationMap != null) {
            final String key = getMapKey(provider, territory);

            list = mProviderLocationMap.get(key);
        }

        return list;
    }

    public void onEventMainThread(final FragmentProviderSelector.ProviderClickEvent providerClickEvent) {
        if (providerClickEvent != null && providerClickEvent.getProvider() != null) {
            // In the territory flow the provider comes from the event and the territory from the
            // launch intent.
            final ArrayList<ProviderLocation> cachedLocations = getCachedLocationsForProvider(providerClickEvent.getProvider(),
                    mTerritory);

            replaceFragment(FragmentProviderLocationSelector.newInstance(providerClickEvent.getProvider(), cachedLocations,
                mTerritory),
                FragmentProviderLocationSelector.TAG, true, true);
        }
    }

    public void onEventMainThread(final TerritoryClickEvent territoryClickEvent) {
        if (territoryClickEvent != null && territoryClickEvent.getTerritory() != null) {
            Territory territory = territoryClickEvent.getTerritory();

            // In the provider flow the provider comes from the launch intent and the territory
            // from the event.
            final ArrayList<ProviderLocation> cachedLocations = getCachedLocationsForProvider(mProvider, territory);

            replaceFragment(FragmentProviderLocationSelector.newInstance(mProvider, cachedLocations,
                territory),
                FragmentProviderLocationSelector.TAG, true, true);
        }
    }

    public void onEventMainThread(final FragmentProviderLocationSelector.ProviderLocationsFetchedEvent locationsFetchedEvent) {
        // Events without a provider or a location list are ignored, so a null list is never
        // cached; a later fetch for the same key overwrites the earlier list.
        if (locationsFetchedEvent != null && locationsFetchedEvent.getProvider() != null && locationsFetchedEvent.getLocations() != null) {
            if (mProviderLocationMap == null) {
                mProviderLocationMap = new ArrayMap<>();
            }

            final String key = getMapKey(locationsFetchedEvent.getProvider(), locationsFetchedEvent.getTerritory());
            mProviderLocationMap.put(key, locationsFetchedEvent.getLocations());
        }
    }

    private boolean emulateBackPress() {
        boolean backStack = false;

        if (mFragmentManger.getBackStackEntryCount() > 0) {
            mFragmentManger.popBackStack();
            backStack = true;
        }

        return backStack;
    }

    @Override
    public void finish() {
        super.finish();

        // The exit transition is applied on every finish path, including homeClicked and
        // onBackPressed at the root.
        overridePendingTransition(R.anim.alpha_from_half, R.anim.translate_to_bottom);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Clearing the cache means later clicks pass null locations until new fetch events refill
        // the map.
        if (mProviderLocationMap != null && mProviderLocationMap.size() > 0) {
            mProviderLocationMap.clear();
        }
    }

    @Override
    public void onBackPressed() {
        if (!emulateBackPress()) {
            finish();
        }
    }

    /**
     * Back presses are handled directly by onBackPressed, so listeners passed here are ignored.
     */
    @Override
    public void addBackPressListener(OnBackPressedListener listener) {
        // NOP
    }

    @Override
    public void removeBackPressListener(OnBackPressedListener listener) {
        // NOP
    }

    /**
     * Example: provider id 7 with territory id 3 gives "provider:7;territory:3", and provider id 7
     * with no territory gives "provider:7".
     */
    private String getMapKey(@NonNull Provider provider, @Nullable Territory territory) {
        boolean territoryIsNull = territory == null;

        StringBuilder stringBuilder = new StringBuilder()
                .append(MAP_KEY_PROVIDER)
                .append(provider.getId())
                .append(territoryIsNull ? "" : ";")
                .append(territoryIsNull ? "" : MAP_KEY_TERRITORY)
                .append(territoryIsNull ? "" : territory.getId());

        return stringBuilder.toString();
    }
}
