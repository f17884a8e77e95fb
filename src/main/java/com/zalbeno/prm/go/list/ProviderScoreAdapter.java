/*
 * Lists provider scores, with the display name and referral code on each row. addAll either
 * appends new scores or replaces all existing ones, and it sends range notifications so the
 * RecyclerView updates only the affected rows.
 */
package com.zalbeno.prm.go.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixlato.lib.component.recycler.DhBaseRecyclerAdapter;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.scores.IProviderScore;
import com.zalbeno.prm.go.model.scores.ProviderScore;

import java.util.ArrayList;

public class ProviderScoreAdapter extends DhBaseRecyclerAdapter<IProviderScore, ProviderScoreAdapter.ScoreViewHolder> {

    public ProviderScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScoreViewHolder(inflater.inflate(R.layout.item_score_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        IProviderScore providerScore = items.get(position);
        holder.tvName.setText(providerScore.getDisplayName());
        holder.tvReferralCode.setText(providerScore.getReferralCode());
    }

    public void addAll(@Nullable ArrayList<ProviderScore> providerScores, boolean replaceExisting) {
        // Null or empty input is ignored even when replaceExisting is true, so the current scores
        // cannot be cleared this way.
        if (providerScores == null || providerScores.size() <= 0) return;
        // The old size is captured before any clear so the removal notice covers every old row.
        // For example, replacing 5 rows with 3 sends a removal of 0 to 5 and then an insert of 0
        // to 3, while appending 3 to 5 inserts at 5.
        final int itemsSize = items.size();
        int startIndex = items.size();
        if (replaceExisting) {
            // If the list is already empty, nothing is removed and startIndex is already 0.
            if (items.size() > 0) {
                items.clear();
                startIndex = 0;
                notifyItemRangeRemoved(0, itemsSize);
            }
        }
        for (final ProviderScore score : providerScores) {
            items.add(score);
        }
        // The insertion is reported once for the whole batch, starting where the new scores begin.
        notifyItemRangeInserted(startIndex, providerScores.size());
    }

    static class ScoreViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.item_score_tv_name)
        TextView tvName;

        @InjectView(R.id.item_score_tv_referral_code)
        TextView tvReferralCode;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
