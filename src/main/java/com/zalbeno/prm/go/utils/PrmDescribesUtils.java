/*
 * Turns a map of describes items into filter providers, appending to the caller's list in place.
 * The activity type chooses how the map is read: tasks get one provider per map entry, and issues
 * get three providers taken from fixed keys.
 */
package com.zalbeno.prm.go.utils;

import android.support.annotation.NonNull;

import com.zalbeno.prm.go.filter.activities.PrmActivityFilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.model.activities.DescribesItem;

import java.util.ArrayList;
import java.util.Map;

public class PrmDescribesUtils {

    /**
     * Only types 3 and 2 are handled; any other type leaves filterProviders unchanged.
     */
    public static void unbundleDescribesMap(@NonNull final Map<String, ArrayList<DescribesItem>> dataMap,
                                            @NonNull final ArrayList<FilterProvider> filterProviders,
                                            final int activityType){
        switch (activityType){
            case 3:
                // Issues
                unbundleIssueDescribesMap(dataMap, filterProviders);
                break;
            case 2:
                // Tasks
                unbundleTaskDescribesMap(dataMap, filterProviders);
                break;
        }
    }

    /**
     * Adds one provider per entry, keyed by the entry's key, in the map's iteration order.
     */
    private static void unbundleTaskDescribesMap(@NonNull final Map<String, ArrayList<DescribesItem>> dataMap,
                                                 @NonNull final ArrayList<FilterProvider> filterProviders){
        for(Map.Entry<String, ArrayList<DescribesItem>> entry : dataMap.entrySet()){
            PrmActivityFilterProvider provider = new PrmActivityFilterProvider();
            String key = entry.getKey();
            provider.setKey(key);
            ArrayList<DescribesItem> items = entry.getValue();
            // The provider gets its own list copy, so later changes to the map's list do not reach
            // it.
            provider.setAllValues(new ArrayList<>(items));

            filterProviders.add(provider);
        }
    }

    /**
     * Always adds exactly three providers, in the order priority, status, type. The map must hold
     * a list under each of these keys, because copying a null list throws.
     */
    private static void unbundleIssueDescribesMap(@NonNull final Map<String, ArrayList<DescribesItem>> dataMap,
                                                  @NonNull final ArrayList<FilterProvider> filterProviders){
        // First the issue priorities
        ArrayList<DescribesItem> priorities = dataMap.get("priority");
        PrmActivityFilterProvider priorityFilterProvider = new PrmActivityFilterProvider();
        priorityFilterProvider.setKey("priority");
        priorityFilterProvider.setAllValues(new ArrayList<>(priorities));
        filterProviders.add(priorityFilterProvider);

        // Then the statuses
        ArrayList<DescribesItem> statuses = dataMap.get("status");
        PrmActivityFilterProvider statusFilterProvider = new PrmActivityFilterProvider();
        statusFilterProvider.setKey("status");
        statusFilterProvider.setAllValues(new ArrayList<>(statuses));
        filterProviders.add(statusFilterProvider);

        // Then the issue types
        ArrayList<DescribesItem> type = dataMap.get("type");
        PrmActivityFilterProvider typeFilterProvider = new PrmActivityFilterProvider();
        typeFilterProvider.setKey("type");
        typeFilterProvider.setAllValues(new ArrayList<>(type));
        filterProviders.add(typeFilterProvider);
    }
}
