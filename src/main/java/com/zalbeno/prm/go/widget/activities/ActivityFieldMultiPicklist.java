/*
 * Multi-select picklist field shown as text: chosen option names are stored in the answer joined
 * by ";" and displayed one per line. init seeds mSelectedItems from the stored answer or, if that
 * is empty, from the field's default value. A click opens ActivityReferenceDataSelector with the
 * options and current selection. onActivityResult takes the returned list only when its reference
 * key matches this view's, then rewrites the value and text through invalidateAnswer.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.IPrmReference;
import com.zalbeno.prm.go.model.PrmReference;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.ui.custom.ActivityReferenceDataSelector;
import com.zalbeno.prm.go.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityFieldMultiPicklist extends ActivityFieldReference {
    /**
     * Option labels from the field info, passed to the selector on each click.
     */
    private ArrayList<String> mOptions;
    /**
     * Current selection; null until init or a selector result fills it.
     */
    private ArrayList<IPrmReference> mSelectedItems;
    
    public ActivityFieldMultiPicklist(Context context, IPrmFieldsInfo fieldsInfo) {
        super(context, fieldsInfo);
    }
    
    protected void init() {
        // The picklist has no image, and the whole view acts as the click target.
        mImage.setVisibility(GONE);
        setOnClickListener(this);
        
        if (mFieldsInfo != null) {
            mOptions = mFieldsInfo.getOptions();
        }
        
        String answer = getAnswer();
        if (!TextUtils.isEmpty(answer)) {
            // A stored "A;B" becomes the selections A and B, shown on separate lines.
            String[] answers = answer.split(";");
            if (answers != null) {
                mSelectedItems = PrmReference.stringToReference(Arrays.asList(answers));
            }
            answer = Utils.convertToSingleWithNewline(answers);
        } else {
            // With no stored answer, a non-empty default becomes the only selection and is written
            // back as the answer.
            String defaultVal = mFieldsInfo.getDefaultValue();
            if (!TextUtils.isEmpty(defaultVal)) {
                answer = defaultVal;
                addSelectedItem(answer);
                setValue(answer);
            }
        }
        
        if (answer != null && answer.length() > 0) {
            mTvContent.setText(answer);
        }

        mTvContent.setHintTextColor(getResources().getColor(R.color.activity_field_select_option_text));
        mTvContent.setHint(R.string.activity_field_select_option);
    }
    
    /**
     * Does nothing until mFragment is set; getReferenceKey runs first so the selector gets the key
     * that onActivityResult later compares against.
     */
    public void onClick(View v) {
        if (mFragment != null) {
            getReferenceKey();
            String title = mFieldsInfo.getLabel(); 
            if (TextUtils.isEmpty(title))
            {
                title = getResources().getString(R.string.activity_field_reference_multi_pick_title_default);
            }
            ActivityReferenceDataSelector.startMultiActivity(mFragment, mReferenceKey, title, mOptions, mSelectedItems);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case ActivityReferenceDataSelector.REQUEST_CODE_SELECT_REFERENCE: // multi selection request
                switch (resultCode) {
                    case ActivityReferenceDataSelector.RESULT_CODE_ITEMS_SELECTED: { // selection confirmed
                        if (data != null) {
                            ArrayList<IPrmReference> references = data.getParcelableArrayListExtra("references");
                            String referenceKey = data.getStringExtra("reference_key");             
                            getReferenceKey();
                            
                            // A result carrying another view's key is ignored, so several
                            // picklists can share the request code.
                            if (references != null && TextUtils.equals(referenceKey, mReferenceKey)) {
                                // The returned list replaces the old selection rather than merging
                                // with it.
                                mSelectedItems = new ArrayList<IPrmReference>();
                                for (int i = 0, size = references.size(); i < size; i ++) {
                                    mSelectedItems.add(references.get(i));
                                }
                                invalidateAnswer();
                            }
                        }
                    }
                        break;
                    default:
                        break;
                } break;
        }
    }

    /**
     * The display text is built from the selected names; its newlines become ";" in the stored
     * value, the same separator init splits on.
     */
    private void invalidateAnswer() {
        if (mSelectedItems != null) {
            String answer = Utils.convertToSingleWithNewline(convertReferenceToString(mSelectedItems));
            String value = answer.replaceAll("\n", ";");
            setValue(value);
            mTvContent.setText(answer);
        }
    }
    
    protected void invalidateButtonVisibility() {
    }
    
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
    
    /**
     * Falls back to the view's position only when no key is set, e.g. position 3 gives "3"; once
     * set, the key is kept.
     */
    protected void getReferenceKey() {
        if (TextUtils.isEmpty(mReferenceKey))
        {
            int i = getPosition();
            mReferenceKey = String.valueOf(i);
        }
    }
    
    /**
     * Null input gives an empty list; otherwise the names in selection order.
     */
    public ArrayList<String> convertReferenceToString(ArrayList<IPrmReference> reference) {
        ArrayList<String> referenceStringArr = null;
        if (reference == null) {
            referenceStringArr = new ArrayList<String>();
        } else {
            referenceStringArr = new ArrayList<String>();
            for (int i = 0, size = reference.size(); i < size; i ++) {
                referenceStringArr.add(reference.get(i).getName());
            }
        }
        return referenceStringArr;
    }
    
    /**
     * Creates the list on first use and skips a reference equal to one already held.
     */
    private void addSelectedItem(String selectedItem) {
        if (mSelectedItems == null) {
            mSelectedItems = new ArrayList<IPrmReference>();
        }
        IPrmReference reference = PrmReference.createReferenceFromString(selectedItem);
        if (!mSelectedItems.contains(reference)) {
            mSelectedItems.add(reference);
        }
    }
}
