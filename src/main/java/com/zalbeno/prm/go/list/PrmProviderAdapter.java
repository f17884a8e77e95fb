/*
 * Shows a plain list of providers in which each row has the provider name and an optional subtitle
 * line. The title view is hidden when the holder is created, and binding never shows it again.
 * Holder fields are bound with ButterKnife inside the instantiateView override.
 */
package com.zalbeno.prm.go.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Provider;
import com.zalbeno.prm.go.widget.recylcer.ForegroundViewHolder;

import java.util.ArrayList;

public class PrmProviderAdapter extends DhBaseRecyclerAdapter<Provider, PrmProviderAdapter.ViewHolder> {
    public PrmProviderAdapter(Context context) {
        super(context);
        // The adapter starts with an empty list so it holds a list before any providers are added.
        items = new ArrayList<>();
    }

    @Override
    public PrmProviderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = inflater.inflate(R.layout.item_staff_listing, viewGroup, false);
        final PrmProviderAdapter.ViewHolder holder = new PrmProviderAdapter.ViewHolder(v);
        holder.itemView.setBackgroundResource(R.drawable.zalbeno_list_selector_holo_light);
        // The title is hidden once per holder, and onBindViewHolder never changes its visibility.
        holder.title.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(PrmProviderAdapter.ViewHolder viewHolder, int i) {
        final Provider provider = items.get(i);
        viewHolder.name.setText(provider.getName());

        final String subtitle = provider.getSubtitleString();
        // The subtitle is hidden when empty, and its text is still set so a recycled row does not
        // keep the previous provider's subtitle.
        viewHolder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        viewHolder.subtitle.setText(subtitle);
    }

    class ViewHolder extends ForegroundViewHolder {
        @InjectView(R.id.item_staff_tv_name)
        TextView name;

        @InjectView(R.id.item_staff_tv_subtitle)
        TextView subtitle;

        @InjectView(R.id.item_staff_tv_title)
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void instantiateView(View rootView) {
            // Binds the annotated name, subtitle and title fields from the row's root view.
            ButterKnife.inject(this, rootView);
        }
    }
}
