/*
 * Models a territory whose @Expose fields are read from JSON, and which moves between screens as a
 * Parcelable. It fills several roles: a filter item keyed by "territoryIds", a list row built
 * through TerritoryViewHolder, an alerts host pointing at its v2 Alerts path, and an activity host
 * that adds call, note, task and issue buttons to a FAB menu and a provider selector to activity
 * cards. selectedProviders is the shared state across these roles: it travels through the parcel,
 * copyData replaces its contents in place, and the activity card reads it. Equality and hashing
 * use only id.
 */
package com.zalbeno.prm.go.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.PrmActivityFeedSpinnerItem;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.filter.FilterItem;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.filter.filterprovider.FilterProvider;
import com.zalbeno.prm.go.model.activities.PrmActivityHost;
import com.zalbeno.prm.go.model.activities.custom.IPrmCustomActivity;
import com.zalbeno.prm.go.ui.ActivityProviderSelector;
import com.zalbeno.prm.go.ui.BaseActivity;
import com.zalbeno.prm.go.ui.custom.FragmentPrmCustomActivityEditor;
import com.zalbeno.prm.go.utils.FabUtils;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.ForegroundLinearLayout;
import com.zalbeno.prm.go.widget.activities.ActivityDetailCard;
import com.zalbeno.prm.go.widget.activities.ActivityFieldProvidersSelector;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Territory implements Parcelable, Nameable, FilterItem, PrmFilterable, PrmActivityHost, AlertsHost {
    public static final String TAG = "Territory";

    @Override
    public String getAlertsUrl(Map<String, String> queryParams, Context context) {
        // Builds the v2 territories URL with this territory's id and an Alerts segment, then adds
        // queryParams.
        return ZalbenoUrlProvider.build().useV2().territories().path(id).path("Alerts").addParams(queryParams).build(context);
    }

    @Override
    public void sendAnalyticsAlertsScreenView(@NonNull Context context) {
    }

    @Override
    public int getPrmFilterType() {
        return 1990;
    }

    @Override
    public String getApiTag(@Nullable String prevTag) {
        // The returned tag is derived from prevTag together with TAG and this territory's id.
        return Utils.appendTags(prevTag, Territory.TAG, id);
    }

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private int providersCount;
    @Expose
    private boolean isOwned;
    private ArrayList<PrmFilterable> selectedProviders;
    private ArrayList<FilterProvider> filterProviders;

    @Override
    public String getFilterString() {
        return name;
    }

    @Override
    public String getFilterSubtitle() {
        return "";
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getProvidersCount() {
        return providersCount;
    }

    public boolean isOwned() {
        return isOwned;
    }

    @Override
    public String getKey() {
        // Every territory sends its id as a filter under this same key.
        return "territoryIds";
    }

    public void setSelectedProviders(ArrayList<PrmFilterable> selectedProviders) {
        this.selectedProviders = selectedProviders;
    }

    public ArrayList<PrmFilterable> getSelectedProviders() {
        return selectedProviders;
    }

    public ArrayList<FilterProvider> getFilterProviders() {
        return filterProviders;
    }

    public void setFilterProviders(ArrayList<FilterProvider> filterProviders) {
        this.filterProviders = filterProviders;
    }

    @Override
    public boolean equals(Object o) {
        // Two territories are equal when their ids match, and also when both ids are null. Name,
        // count and ownership are ignored, which matches hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Territory territory = (Territory) o;

        return id != null ? id.equals(territory.id) : territory.id == null;

    }

    @Override
    public int hashCode() {
        // Hashes only id, with 0 for a null id, so equal territories hash alike.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public CharSequence[] getActivityOptions(Context context) {
        // Returns null rather than an array; this host offers its options through
        // attachActivityOptionsToFab and getPrmActivityOptions.
        return null;
    }

    @Override
    public void attachActivityOptionsToFab(BaseActivity activity, FloatingActionsMenu menu) {
        // Adds call, note, task and issue buttons to the menu in that order, each tied to this
        // territory.
        FabUtils.addCallButtonToFab(activity, menu, this, null);
        FabUtils.addNoteButtonToFab(activity, menu, this, null);
        FabUtils.addTaskButtonToFab(activity, menu, this, null);
        FabUtils.addIssueButtonToFab(activity, menu, this, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: id, name,
        // providersCount, isOwned as 1 or 0, selectedProviders, then filterProviders. Changing one
        // side requires the same change on the other.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.providersCount);
        dest.writeInt(this.isOwned ? 1 : 0);
        // A null list is replaced by an empty one so that writeList always writes a list; this
        // also sets the field on this object.
        if (this.selectedProviders == null){
            selectedProviders = new ArrayList<PrmFilterable>();
        }
        dest.writeList(this.selectedProviders);
        Utils.attachListToParcel(filterProviders, dest);
    }

    public Territory() {
    }

    private Territory(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.providersCount = in.readInt();
        // isOwned is true only when the stored int is 1, the value writeToParcel writes for true.
        this.isOwned = in.readInt() == 1;
        // The field is always null this early in construction, so a fresh list is made for
        // readList to fill.
        if (this.selectedProviders == null) {
            this.selectedProviders = new ArrayList<PrmFilterable>();
        }
        in.readList(this.selectedProviders, PrmFilterable.class.getClassLoader());
        // filterProviders is rebuilt through Utils from a fresh empty list, with FilterProvider as
        // the element type, pairing with attachListToParcel in writeToParcel.
        filterProviders = Utils.<FilterProvider>detachListFromParcel(new ArrayList<FilterProvider>(), FilterProvider.class, in);
    }

    @Override
    public String getSubtitleString() {
        return "";
    }

    /**
     * Lets Android rebuild a Territory from a parcel through the private constructor and allocate
     * arrays of them.
     */
    public static final Parcelable.Creator<Territory> CREATOR = new Parcelable.Creator<Territory>() {
        public Territory createFromParcel(Parcel source) {
            return new Territory(source);
        }

        public Territory[] newArray(int size) {
            return new Territory[size];
        }
    };

    /**
     * Keeps a row's views so that a recycled row needs no new lookups; ButterKnife.inject binds
     * the fields when the holder is created.
     */
    static class TerritoryViewHolder {
        @InjectView(R.id.item_filterable_name)
        TextView tvName;
        @InjectView(R.id.item_filterable_territory_provider_count)
        TextView tvProviderCount;
        @InjectView(R.id.item_view_root)
        public ForegroundLinearLayout cardViewRoot;

        public TerritoryViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    @Override
    public View createViewForDisplayList(PrmFilterable filterItem, LayoutInflater inflater, View civ, ViewGroup container) {
        TerritoryViewHolder holder;
        // A null civ means a new row: it is inflated, given a holder, and the holder is stored as
        // its tag. Otherwise the holder is read back from the tag, so civ must be a row that this
        // method created.
        if (civ == null) {
            civ = inflater.inflate(R.layout.item_filterable_territories, container, false);
            holder = new TerritoryViewHolder(civ);
            // The foreground is cleared only at inflation; recycled rows keep whatever foreground
            // they already have.
            holder.cardViewRoot.setForeground(null);
            civ.setTag(holder);
        } else {
            holder = (TerritoryViewHolder) civ.getTag();
        }
        // The name comes from filterItem, but the count is this territory's own providersCount;
        // for example, a count of 12 is shown as "12".
        holder.tvName.setText(filterItem.getFilterString());
        holder.tvProviderCount.setText(String.valueOf(providersCount));
        return civ;
    }

    @Override
    public void sendAnalyticsAllLocationsScreenName(@NonNull Context context, @NonNull String analyticsSuffix) {
    }

    /**
     * Key under which the provider selector view is added to the activity card.
     */
    private static final String DETAIL_SELECTED_PROVIDERS_ID = "selected_providers";

    @Override
    public List<PrmActivityFeedSpinnerItem> getPrmActivityOptions(@NonNull Context context) {
        // Returns two spinner items in a fixed order, type 1 before type 0.
        final ArrayList<PrmActivityFeedSpinnerItem> options = new ArrayList<>();
        options.add(new PrmActivityFeedSpinnerItem(context, 1));
        options.add(new PrmActivityFeedSpinnerItem(context, 0));
        return options;
    }

    @Override
    public void appendActivityParameter(ZalbenoUrlProvider.Builder builder) {
    }

    @Override
    public void copyData(@NonNull PrmActivityHost copySource) {
        // copySource must be a Territory or the cast fails. The source's providers replace the
        // contents of this list in place, so anything holding this list sees the change. A null
        // source list leaves this one untouched.
        ArrayList<PrmFilterable> sources = ((Territory) copySource).getSelectedProviders();
        if (sources != null) {
            this.selectedProviders.clear();
            this.selectedProviders.addAll(sources);
        }
    }

    @Override
    public void appendIdToPrmActivityJson(JsonObject overallJsonObj) {
    }

    @Override
    public String constructCustomActivitiesUrl(@NonNull Context context, int activityType, @Nullable Map<String, String> additionalParams) {
        return "";
    }

    @Override
    public boolean hasMultipleOwners() {
        return true;
    }

    @Override
    public int getOwnerDrawableResourceId(@NonNull IPrmCustomActivity item) {
        return -1;
    }

    @Override
    @NonNull
    public String getOwnerName(@NonNull IPrmCustomActivity item) {
        return "";
    }

    @Override
    public void sendGoogleAnalyticsActivitiesScreenView(@NonNull Context context, int type) {
    }

    @Override
    public void appendAdditionalInfoToActivityCard(@NonNull final FragmentPrmCustomActivityEditor fragment, @NonNull ActivityDetailCard card) {
        // Selected Providers
        final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selector is given this territory. The result handler must check the same
                    // request code, REQUEST_CODE_ADD_MORE.
                    Intent intent = ActivityProviderSelector.getLaunchIntent(fragment.getActivity(), Territory.this);
                    fragment.startActivityForResult(intent, ActivityProviderSelector.REQUEST_CODE_ADD_MORE);
                }
            };


        // selectedProviders must be set before this runs, because its size picks the title. With
        // 0, the title uses filter_select_providers and no collection is shown. With 1 to 4 (say
        // 3), it uses the same string formatted with 3 and shows the three providers. With 5 or
        // more, it uses territory_selected_providers_other.
        final int size = selectedProviders.size();
        ActivityFieldProvidersSelector eventSelectedProvidersView = new ActivityFieldProvidersSelector(fragment.getActivity());
        eventSelectedProvidersView.setOnClickListener(clickListener);
        if (size == 0) {
            eventSelectedProvidersView.setTitle(fragment.getActivity().getString(R.string.filter_select_providers, size));

        } else if (size >= 5) {
            eventSelectedProvidersView.setTitle(fragment.getActivity().getString(R.string.territory_selected_providers_other, size));
           eventSelectedProvidersView.setCollection(selectedProviders);

        } else {
            eventSelectedProvidersView.setTitle(fragment.getActivity().getString(R.string.filter_select_providers, size));
            eventSelectedProvidersView.setCollection(selectedProviders);
        }

        // Inserting at index 0 puts the selector at the top of the card, with
        // DETAIL_SELECTED_PROVIDERS_ID as its key.
        card.addView(eventSelectedProvidersView, 0, DETAIL_SELECTED_PROVIDERS_ID);
    }

    @Override
    public String getObjectTypeName() {
        return "provider";
    }

    @Override
    public String getPresenterTagSuffix() {
    // The suffix is the territory id, so each territory gets its own presenter tag.
    return getId();
}

    @Override
    public int getEmptyStateStringResId() {
        return 0;
    }

    // Reads a size prefix, then the list itself; returns null when the size is not positive.
    private ArrayList<FilterProvider> detachFilterProviderListFromParcel(Parcel in) {
        int size = in.readInt();
        ArrayList<FilterProvider> list;
        if (size > 0) {
            list = new ArrayList<>();
            in.readList(list, FilterProvider.class.getClassLoader());
        } else {
            list = null;
        }
        return list;
    }
}
