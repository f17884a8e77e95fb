/*
 * Fills a DetailCard from specialties, using UiUtils to format each one as styled text with its
 * name and classification. Each primary specialty becomes its own item. Non-primary specialties
 * are joined into one item, separated by blank lines. Formatting uses the card's Context, while
 * the item titles come from the Context passed to the constructor.
 */
package com.zalbeno.prm.go.views.collections;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.Specialty;
import com.zalbeno.prm.go.utils.UiUtils;
import com.zalbeno.prm.go.widget.DetailCard;

import java.util.ArrayList;

public class SpecialtiesDetailView implements ICollectionDetailView {


    private ArrayList<Specialty> mSpecialties;
    private Context mContext;

    public SpecialtiesDetailView(Context context, @NonNull ArrayList<Specialty> specialties) {
        mSpecialties = specialties;
        mContext = context;
    }

    @Override
    public void setPrimaryInformation(DetailCard card) {
        if(mSpecialties != null) {
            SpannableStringBuilder detail;
            Context context = card.getContext();
            for (Specialty s : mSpecialties) {
                if (s.isPrimary()) {
                    detail = UiUtils.getDetailWithNameAndClassification(s,
                            context, true);
                    // There is no break, so several primary specialties each add their own item.
                    card.addDetailItem(mContext.getString(R.string.provider_title_primary_specialty), detail, null);
                }
            }
        }
    }

    @Override
    public void setOtherInformation(DetailCard card) {
        if(mSpecialties != null) {
            // SpannableStringBuilder keeps the styling spans of each appended detail, which a
            // plain String join would lose.
            SpannableStringBuilder sb = new SpannableStringBuilder("");
            SpannableStringBuilder detail;
            Context context = card.getContext();

            int index = 0;
            for (Specialty s : mSpecialties) {
                detail = UiUtils.getDetailWithNameAndClassification(s, context, true);
                if (!s.isPrimary()) {
                    // A separator goes before every non-primary entry after the first, so primary
                    // specialties never leave one at the end.
                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }
                    sb.append(detail);
                    index++;
                }
                else{
                    index++;
                }
            }
            // This item is added even when it is empty. Example: A (primary), B, C yields B's
            // detail, a blank line, then C's detail.
            card.addDetailItem(mContext.getString(R.string.provider_btn_other_specialties), sb, null);
        }
    }

    @Override
    public void setPageTitle(Activity activity) {
        activity.setTitle(R.string.provider_title_specialties);
    }
}
