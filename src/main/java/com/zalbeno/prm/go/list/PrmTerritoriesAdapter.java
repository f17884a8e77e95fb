/*
 * Shows a searchable list of territories, with the name and provider count on each row. Each
 * filter request first cancels any request still running under TAG, then builds a territories
 * query URL with the prefix as parameter q. It fetches and parses the JSON, and the parsed
 * territories replace the contents of newValues. When the request or parsing fails, or when
 * parsing returns null, the error is logged (for failures) and newValues comes back unchanged.
 */
package com.zalbeno.prm.go.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.ApiException;
import com.zalbeno.prm.go.api.ZalbenoApi;
import com.zalbeno.prm.go.api.ZalbenoUrlProvider;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.model.Territory;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import timber.log.Timber;

public class PrmTerritoriesAdapter extends DhBaseFilterableRecyclerAdapter<Territory, PrmTerritoriesAdapter.TerritoryHolder> {
    /**
     * Used both to tag each territory request and to cancel it, so a new search stops the previous
     * one.
     */
    public static final String TAG = PrmTerritoriesAdapter.class.getSimpleName();

    public PrmTerritoriesAdapter(Context context) {
        super(context);
        items = new ArrayList<>();
        // The inflater is set here from the context, and onCreateViewHolder depends on it.
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected ArrayList<Territory> performFilter(final String prefix, final ArrayList<Territory> newValues, final ArrayList<Territory> currentValues) {
        // Cancels earlier territory requests before a new one starts, so an older result cannot
        // come back after a newer search.
        Ion.getDefault(context).cancelAll(TAG);
        try {
            String url = ZalbenoUrlProvider.build().territories().addToParams("q", prefix).path("Territories").build(context);
            // The request carries TAG, so the cancel call above can reach it if another search
            // begins.
            String json = ZalbenoApi.getJsonFromServer(context, url, TAG);
            ArrayList<Territory> territoryItems = ApiSerializationProvider.serializeTerritories(json);
            // A null parse result leaves newValues exactly as it was passed in.
            if (territoryItems != null) {
                newValues.clear();
                newValues.addAll(territoryItems);
            }
        } catch (ApiException ex) {
            // Both catch blocks only log, so any failure returns newValues untouched.
            Timber.e(ex, "Error searching for Territories with query: %s", prefix);
        } catch (Exception ex) {
            Timber.e(ex, "Error searching for Territories with query: %s", prefix);
        }
        return newValues;
    }

    @Override
    public PrmTerritoriesAdapter.TerritoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_filterable_territories, parent, false);
        v.setBackgroundColor(Color.WHITE);
        return new PrmTerritoriesAdapter.TerritoryHolder(v);
    }

    @Override
    public void onBindViewHolder(PrmTerritoriesAdapter.TerritoryHolder holder, int position) {
        Territory t = items.get(position);
        holder.tvName.setText(t.getName());
        // String.valueOf matters because setText with an int would be treated as a string resource
        // id.
        holder.tvProviderCount.setText(String.valueOf(t.getProvidersCount()));
    }

    class TerritoryHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.item_filterable_name)
        TextView tvName;
        @InjectView(R.id.item_filterable_territory_provider_count)
        TextView tvProviderCount;

        public TerritoryHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
