/*
 * Shows a field whose value refers to another record. Tapping the row opens
 * ActivityReferenceDataSelector from the given fragment; the chosen record's name is shown and its
 * id becomes the field value. The end button clears the choice unless the field is required. The
 * selector is started with a key, and a result is accepted only if it carries the same key back,
 * so each reference field in one fragment takes only its own result. setFragment must be called
 * before the row is tapped.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Optional;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.IPrmReference;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.ui.custom.ActivityReferenceDataSelector;

import java.util.ArrayList;

public class ActivityFieldReference extends BaseActivityFieldView implements View.OnClickListener {

    /**
     * Fade time in milliseconds for the clear button.
     */
    private static final long ANIM_DURATION = 300;

    @InjectView(R.id.widget_detail_card_item_tv_content)
    @Optional
    TextView mTvContent;

    @InjectView(R.id.widget_detail_card_item_btn_end)
    ImageView mImage;

    protected Fragment mFragment;

    protected String mReferenceKey;
    protected Resources mRes;

    public ActivityFieldReference(Context context, IPrmFieldsInfo fieldsInfo) {
        super(context, fieldsInfo);
        init();
    }

    /**
     * Shows any existing parent name and stores the parent id as the value, then sets button
     * visibility from the shown text. This code uses mTvContent without a null check, so it needs
     * that view to be bound.
     */
    protected void init() {
        mRes = getResources();
        mImage.setImageResource(R.drawable.ic_action_btn_remove);
        mImage.setOnClickListener(this);
        setOnClickListener(this);

        String answer = mFieldsInfo.getParentName();
        if (!TextUtils.isEmpty(answer)) mTvContent.setText(answer);

        String id = mFieldsInfo.getParentId();
        if (!TextUtils.isEmpty(id)) setValue(id);

        invalidateButtonVisibility();

        mTvContent.setHint(R.string.activity_field_select_option);
    }

    @Override
    protected void inflateView(@NonNull LayoutInflater inflater) {
        inflater.inflate(R.layout.widget_activity_field_with_button, this, true);
    }

    /**
     * Fills mReferenceKey rather than returning it: the key is set once from getPosition() and
     * then kept, so the key sent with the request matches the one checked on the result. Example:
     * position 2 gives key "2".
     */
    protected void getReferenceKey() {
        if (TextUtils.isEmpty(mReferenceKey)) {
            int i = getPosition();
            mReferenceKey = String.valueOf(i);
        }
    }

    @Override
    public void onClick(View v) {
        // The end button clears the field; any other click, including on the row itself, opens the
        // selector.
        if (v.getId() == R.id.widget_detail_card_item_btn_end) {
            onClearTextClicked();
        } else {
            getReferenceKey();
            ActivityReferenceDataSelector.startActivity(mFragment, mFieldsInfo, mReferenceKey);
        }
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the items-selected result is handled; other result codes leave the field unchanged.
        if (requestCode == ActivityReferenceDataSelector.REQUEST_CODE_SELECT_REFERENCE) {
            switch (resultCode) {
                case ActivityReferenceDataSelector.RESULT_CODE_ITEMS_SELECTED:
                    if (data != null) {
                        ArrayList<IPrmReference> references = data.getParcelableArrayListExtra("references");
                        String referenceKey = data.getStringExtra("reference_key");

                        // Derives the key from the current position if it was never set, so the
                        // comparison below has a key to check against.
                        getReferenceKey();

                        // Only the first returned reference is used, and only when the returned
                        // key equals this field's key.
                        if (references != null && references.size() > 0 && TextUtils.equals(referenceKey, mReferenceKey)) {
                            IPrmReference ref = references.get(0);
                            if (ref != null) {
                                mTvContent.setText(ref.getName());
                                mFieldsInfo.setValue(ref.getId());
                                invalidateButtonVisibility();
                            }
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    /**
     * The clear button is hidden, keeping its space, when the field is required or shows no text.
     */
    protected void invalidateButtonVisibility() {
        CharSequence sequence = mTvContent.getText();
        mImage.setVisibility(isRequired() || TextUtils.isEmpty(sequence) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does nothing for required fields. With text shown, it clears the text and value at once and
     * fades the button out; the value is cleared before the fade starts.
     */
    protected void onClearTextClicked() {
        if (!isRequired()) {
            CharSequence sequence = mTvContent.getText();

            if (!TextUtils.isEmpty(sequence)) {
                mTvContent.setText("");
                mFieldsInfo.setValue("");

                ViewCompat.animate(mImage)
                        .alpha(0)
                        .setDuration(ANIM_DURATION)
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                // Re-checks visibility while alpha is still 0, then restores alpha
                                // so the button looks normal the next time it becomes visible.
                                invalidateButtonVisibility();
                                ViewCompat.setAlpha(mImage, 1);
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                // On cancel, alpha is restored on both views but button visibility
                                // is not re-checked.
                                ViewCompat.setAlpha(mTvContent, 1);
                                ViewCompat.setAlpha(mImage, 1);
                            }
                        })
                        .start();
            } else {
                // With no text shown, only the value is cleared and visibility re-checked, without
                // any animation.
                mFieldsInfo.setValue("");
                invalidateButtonVisibility();
            }
        }
    }

    private boolean isRequired() {
        return mFieldsInfo != null && mFieldsInfo.isRequired();
    }

}
