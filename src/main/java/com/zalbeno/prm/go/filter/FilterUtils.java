/*
 * Builds and inspects the lists of FilterProvider objects behind the provider and practice filter
 * screens, and renders a default list row for filterable items. Each builder creates a new
 * ArrayList on every call. The key predicates compare a filter key with fixed query keys such as
 * "aoeIds". isFilterApplied and removeSelectedFilters walk a provider list, reading or clearing
 * each provider's selected values. createDefaultViewForDisplayList keeps each row's view holder in
 * the view tag and reuses it when the list recycles that row.
 */
package com.zalbeno.prm.go.filter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.filterprovider.AoeFilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.PracticeFilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.SpecialtyFilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.TerritoryFilterProvider;
import com.zalbeno.prm.go.filter.filterprovider.ZipCodeFilterProvider;
import com.zalbeno.prm.go.model.Territory;

import java.util.ArrayList;

public class FilterUtils {

    /**
     * <p>Creates the default {@link FilterProvider} list</p>
     * this list includes the following:
     * <ol>
     * <li>{@link AoeFilterProvider}</li>
     * <li>{@link PracticeFilterProvider}</li>
     * <li>{@link SpecialtyFilterProvider}</li>
     * <li>{@link ZipCodeFilterProvider}</li>
     * <li>{@link TerritoryFilterProvider} -- only if shouldAddTerritory is true</li>
     * </ol>
     *
     * @param shouldAddTerritory - true or false
     * @return a new array list of local filters
     */
    public static ArrayList<FilterProvider> buildDefaultProviderFilterTypes(boolean shouldAddTerritory) {
        ArrayList<FilterProvider> providerTypes = new ArrayList<>();
        providerTypes.add(AoeFilterProvider.newInstance());
        providerTypes.add(PracticeFilterProvider.newInstance());
        providerTypes.add(SpecialtyFilterProvider.newInstance());
        providerTypes.add(ZipCodeFilterProvider.newInstance());
        // With true the list holds five providers and territory is last; with false it holds four.
        if (shouldAddTerritory)
            providerTypes.add(TerritoryFilterProvider.newInstance());
        return providerTypes;
    }

    public static ArrayList<FilterProvider> buildProviderSelectorFilterTypes(@Nullable Territory selectedTerritory) {
        // Starts from the list without territory and always appends a territory provider, so
        // territory is last. For example, with a selected territory the result holds five
        // providers, the fifth with that territory already selected.
        ArrayList<FilterProvider> providerTypes = buildDefaultProviderFilterTypes(false);
        FilterProvider territoryFilterProvider = TerritoryFilterProvider.newInstance();
        // A null territory leaves the territory provider with no preselected item.
        if (selectedTerritory != null)
            territoryFilterProvider.addSelectedItem(selectedTerritory);
        providerTypes.add(territoryFilterProvider);
        return providerTypes;
    }

    /**
     * <p>Creates the default {@link FilterProvider} list</p>
     * For practices this list only includes:
     * <ol>
     * <li>{@link ZipCodeFilterProvider}</li>
     * </ol>
     *
     * @return a new array list of local filters
     */
    public static ArrayList<FilterProvider> buildDefaultPracticeFilterTypes() {
        ArrayList<FilterProvider> providerTypes = new ArrayList<>();
        providerTypes.add(ZipCodeFilterProvider.newInstance());
        return providerTypes;
    }

    /**
     * Linear search that returns the first provider whose key equals the given key, or null when
     * none match. TextUtils.equals treats two nulls as equal, so a null key matches a provider
     * whose key is null.
     */
    public static FilterProvider getFilterProviderForKey(String key, @NonNull ArrayList<FilterProvider> filterProviders) {
        for (FilterProvider provider : filterProviders) {
            if (TextUtils.equals(provider.getKey(), key)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * @return true if filter key equals specialty filter.
     */
    public static boolean isSpecialtyFilter(String filterKey) {
        // TextUtils.equals is null-safe, so a null key gives false instead of throwing; the other
        // key predicates below behave the same way.
        return TextUtils.equals(filterKey, "specialtyIds");
    }

    /**
     * @return true if filter key equals area of expertise filter.
     */
    public static boolean isAreaOfExpertiseFilter(String filterKey) {
        return TextUtils.equals(filterKey, "aoeIds");
    }

    /**
     * @return true if filter key equals practice filter.
     */
    public static boolean isPracticeFilter(String filterKey) {
        return TextUtils.equals(filterKey, "practiceIds");
    }

    /**
     * @return true if filter key equals zip code filter.
     */
    public static boolean isZipFilter(String filterKey) {
        return TextUtils.equals(filterKey, "zipCode");
    }

    public static boolean isZipOneoff(@Nullable FilterProvider filterProvider) {
        // Tests the provider's type, not its key as isZipFilter does; a null provider gives false.
        return filterProvider != null && filterProvider instanceof ZipCodeFilterProvider;
    }

    /**
     * @return true if filter key equals physician filter.
     */
    public static boolean isProviderFilter(String filterKey) {
        return TextUtils.equals(filterKey, "providerIds");
    }

    /**
     * @return true if filter key equals territory filter.
     */
    public static boolean isTerritoryFilter(String filterKey) {
        return TextUtils.equals(filterKey, "territoryIds");
    }

    public static void setFilterIcon(MenuItem item, boolean hasFilters) {
        // A null menu item is ignored.
        if (item != null)
            item.setIcon(hasFilters ? R.drawable.ic_search_filter_on : R.drawable.ic_search_filter_off);
    }

    /**
     * Returns true as soon as any provider has at least one selected value. A null list, an empty
     * list, or providers whose selections are all null or empty give false.
     */
    public static boolean isFilterApplied(@Nullable ArrayList<FilterProvider> filterProviders) {
        if (filterProviders != null) {
            for (FilterProvider fp : filterProviders) {
                if (fp.getSelectedValues() != null && fp.getSelectedValues().size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeSelectedFilters(@Nullable ArrayList<FilterProvider> filterProviders) {
        if (filterProviders != null) {
            for (FilterProvider fp : filterProviders) {
                if (fp.getSelectedValues() != null && fp.getSelectedValues().size() > 0) {
                    // Clears each provider's selection list in place, so any holder of that list
                    // sees it emptied. Providers with a null selection are skipped.
                    fp.getSelectedValues().clear();
                }
            }
        }
    }

    public static View createDefaultViewForDisplayList(
            PrmFilterable provider, LayoutInflater inflater,
            View convertView, ViewGroup parent) {
        DefaultFilterViewHolder holder;

        // Inflates a new row and stores its holder in the tag only when there is no view to
        // recycle. A recycled view must come from this method, because its tag is cast back to
        // DefaultFilterViewHolder.
        if (convertView == null) {
            // The parent supplies layout parameters, but attachToRoot is false because the list
            // view adds the returned row itself.
            convertView = inflater.inflate(R.layout.item_filterable_default, parent, false);
            holder = new DefaultFilterViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DefaultFilterViewHolder) convertView.getTag();
        }

        // Set Text
        holder.tvName.setText(provider.getFilterString());

        // Specialty
        String subtitle = provider.getSubtitleString();
        // Text is set before visibility, so a recycled row never keeps a previous row's subtitle.
        holder.tvSpecialty.setText(subtitle);
        // An empty or null subtitle hides its view, so only the name shows.
        holder.tvSpecialty.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Caches the two text views of one row. The fields are package-visible so the view injector
     * can assign them.
     */
    static class DefaultFilterViewHolder {

        @InjectView(R.id.item_provider_all_name)
        TextView tvName;

        @InjectView(R.id.item_provider_all_specialty)
        TextView tvSpecialty;

        public DefaultFilterViewHolder(View v) {
            // Fills both fields from the ids named in their annotations.
            ButterKnife.inject(this, v);
        }

    }


}
