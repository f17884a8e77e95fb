/*
 * Presents a field for picking providers, backed by a fresh PrmFieldsInfo rather than field info
 * from a caller. It shows a title, an end image and the names of up to four providers, and submits
 * the chosen providers' ids. Callers hand it the selection through setCollection, which redraws
 * the rows; validity, the required marker and the JSON answer all read that same list. The answer
 * is written as an "ids" array by handleSpecializedJson.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.filter.PrmFilterable;
import com.zalbeno.prm.go.model.activities.custom.PrmFieldsInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class ActivityFieldProvidersSelector extends BaseActivityFieldView {

    @InjectView(R.id.widget_activity_field_tv_title) TextView mTvTitle;
    @InjectView(R.id.widget_activity_field_img_end) ImageView mImgEnd;
    @InjectView(R.id.widget_activity_field_container_collection) LinearLayout mCollectionContainer;

    private ArrayList<PrmFilterable> mCollection;
    private LayoutInflater mInflater;

    /**
     * Starts with the required marker shown, since no providers are set yet.
     */
    public ActivityFieldProvidersSelector(Context context) {
        super(context, new PrmFieldsInfo());
        setRequiredViewVisibility(true);
    }

    @Override
    protected void inflateView(@NonNull LayoutInflater inflater) {
        // Keeps the inflater for building rows in invalidateCollectionView, so inflateView must
        // run before setCollection.
        mInflater = inflater;
        inflater.inflate(R.layout.widget_activity_field_collection_view, this, true);
    }

    @Override
    protected void ensureAnswerSet() {

    }

    @Override
    public boolean isValid() {
        // Valid only when at least one provider is set; a null or empty list fails.
        return mCollection != null && mCollection.size() != 0;
    }

    @Override
    public void handleSpecializedJson(JsonObject data) {
        JsonArray providerIdArr = new JsonArray();

        for (PrmFilterable f : mCollection) {
            providerIdArr.add(new JsonPrimitive(f.getId()));
        }

        data.add("ids", providerIdArr);
    }

    @Override
    public boolean hasSpecializedJsonAnswer() {
        return true;
    }

    public void setImageResource(@DrawableRes int resId) {
        mImgEnd.setImageResource(resId);
    }

    @Override
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(Spannable sp) {
        mTvTitle.setText(sp);
    }

    public void setCollection(ArrayList<PrmFilterable> collection) {
        // Stored as given, so later changes to the caller's list show in validity and JSON but not
        // in the rows until setCollection is called again.
        mCollection = collection;
        invalidateCollectionView();
    }

    private void invalidateCollectionView() {
        // Rows are shown only for fewer than five providers. For null, or five or more, the
        // container is left empty.
        mCollectionContainer.removeAllViews();
        if (mCollection != null && mCollection.size() < 5) {
            for (PrmFilterable p : mCollection) {
                // Inflated with attachToRoot false so each row is added to the container instead
                // of to this view.
                TextView tv = (TextView) mInflater.inflate(R.layout.widget_activity_field_collection_textview, this, false);
                tv.setText(p.getFilterString());
                mCollectionContainer.addView(tv);
            }
        }
    }

    @Override
    public void invalidateRequiredViewVisibility() {
        // Shows the required marker while no provider is chosen.
        setRequiredViewVisibility(mCollection == null || mCollection.size() == 0);
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.filter_select_providers);
    }

}
