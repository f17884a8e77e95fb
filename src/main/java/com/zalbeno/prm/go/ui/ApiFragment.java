/*
 * Tracks, per request group name, the next-page URL and the filter items reported by event bus
 * events. The group names come from the fragment arguments and can be added later with addGroup.
 * Events whose calling tag is not one of these groups are ignored. The fragment is registered on
 * the bus only between onResume and onPause, so events posted while it is paused never reach it.
 * The group list and the next-URL map are kept by instance retention and also written to saved
 * state.
 */
package com.zalbeno.prm.go.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalbeno.prm.go.api.IApiResult;
import com.zalbeno.prm.go.bus.ApiFailureEvent;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.bus.FilterItemsAvailableEvent;
import com.zalbeno.prm.go.bus.api.MoreContentAvailableEvent;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.FilterItemFetchEvent;
import com.zalbeno.prm.go.filter.PrmFilterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ApiFragment extends BaseFragment implements IApiResult {
    public static final String TAG = "ApiFragment";

    private static final String EXTRA_URL_MAP = "url_map";
    private static final String EXTRA_GROUP = "group";
    private static final String EXTRA_GROUP_ARRAY = "group_arr";

    private ArrayList<String> mGroups;
    private ArrayList<FilterItem> mFilterItems;
    private HashMap<String, String> mNextUrlMap;
    private ArrayList<PrmFilterable> mFilterables;

    public static ApiFragment newInstance(String... group) {
        ApiFragment fragment = new ApiFragment();
        Bundle args = new Bundle();
        args.putStringArray(EXTRA_GROUP_ARRAY, group);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fields across configuration changes without rebuilding
        // them from the bundle.
        setRetainInstance(true);

        Bundle args = getArguments();
        if(args != null) {
            String[] groups = args.getStringArray(EXTRA_GROUP_ARRAY);
            if(groups != null) {
                mGroups = new ArrayList<>(Arrays.asList(groups));
            } else {
                mGroups = new ArrayList<>();
            }
        }

        // Saved state overrides the argument groups, so groups added through addGroup after
        // creation are restored as well; if there are no arguments and no saved state, mGroups
        // stays null until addGroup.
        if (savedInstanceState != null) {
            ArrayList<String> groupExtra = savedInstanceState.getStringArrayList(EXTRA_GROUP_ARRAY);
            if(groupExtra != null) {
                mGroups = new ArrayList<>(groupExtra);
            }
            // A missing key yields null, which the following check replaces with an empty map.
            mNextUrlMap = (HashMap<String, String>) savedInstanceState.getSerializable(EXTRA_URL_MAP);
        }

        if(mNextUrlMap == null) {
            mNextUrlMap = new HashMap<>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mNextUrlMap != null) {
            outState.putSerializable(EXTRA_URL_MAP, mNextUrlMap);
        }
        if(mGroups != null) {
            outState.putStringArrayList(EXTRA_GROUP_ARRAY, mGroups);
        }
    }

    @Override
    public void onEventMainThread(ApiFailureEvent event) {
        /**
         * NOT HANDLED HERE, OVERRIDE IF YOU NEED TO.
         */
    }

    /**
     * Items from matching events are appended, never replaced, so two fetch events for one group
     * put its items into the list twice. The whole accumulated list is reposted each time.
     * Progress is hidden even for a null event or one from another group.
     */
    public void onEventMainThread(FilterItemFetchEvent event) {
        if(event != null && isCaller(event.getCallingTag())) {
            ArrayList<FilterItem> filters = event.getFilterItems();
            if(mFilterItems == null) {
                mFilterItems = new ArrayList<>();
            }
            if(filters != null) {
                mFilterItems.addAll(filters);
            }
            BusProvider.post(new FilterItemsAvailableEvent(mFilterItems));
        }
        showProgress(false);
    }

    public void onEventMainThread(MoreContentAvailableEvent event) {
        if(event != null && isCaller(event.getCallingTag())) {
            // A null or empty next URL is stored as is, and isMoreContentAvailable then reports no
            // more content for that group.
            mNextUrlMap.put(event.getCallingTag(), event.getNextUrl());
        }
    }


    /**
     * This is a linear scan over the groups, and TextUtils.equals counts two nulls as equal, so a
     * null tag matches a null group entry.
     */
    private boolean isCaller(String group) {
        boolean result = false;

        if(mGroups != null) {
            for(String g : mGroups) {
                if (TextUtils.equals(g, group)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * For example, a group mapped to "" gives false, a group mapped to a URL gives true, and an
     * unknown group gives false.
     */
    public boolean isMoreContentAvailable(String group) {
        return mNextUrlMap != null && mNextUrlMap.containsKey(group) && !TextUtils.isEmpty(mNextUrlMap.get(group));
    }

    public void clearUrlMap(String group) {
        if(mNextUrlMap != null && mNextUrlMap.containsKey(group)) {
            mNextUrlMap.remove(group);
        }
    }


    /**
     * Returns an empty string rather than null when the group is absent or its URL is empty.
     */
    public String getNextUrl(String group) {
        if(mNextUrlMap != null) {
            String nextUrl = mNextUrlMap.get(group);
            if(!TextUtils.isEmpty(nextUrl)) {
                return nextUrl;
            }
        }
        return "";
    }

    public void addNextUrl(String group, String next) {
        if(mNextUrlMap == null) {
            mNextUrlMap = new HashMap<>();
        }
        mNextUrlMap.put(group, next);
    }

    /**
     * Duplicates are allowed, which is harmless because isCaller stops at the first match.
     */
    public void addGroup(String group) {
        if(mGroups == null) {
            mGroups = new ArrayList<>();
        }
        mGroups.add(group);
    }


    /**
     * This only seeds the list while no fetch event has created it yet; once the list exists, the
     * reference is ignored.
     */
    public void replaceFilterItemsIfNull(ArrayList<FilterItem> reference) {
        if(mFilterItems == null) {
            mFilterItems = new ArrayList<>();
            mFilterItems.addAll(reference);
        }
    }

}
