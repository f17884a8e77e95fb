/*
 * Abstract base for a form field view that keeps its answer in an IPrmFieldsInfo record, reads
 * answer, label and validity from that record, and serializes it to JSON. Only the (Context,
 * IPrmFieldsInfo) constructor is usable; it runs setup, where the subclass inflates its layout,
 * ButterKnife binds the optional title and required indicator, and both are then filled from the
 * record. Subclasses can refresh the record through the ensureAnswerSet hook just before
 * serialization. They keep extra state in BaseActivityFieldSaveState, which carries the super
 * state and their own keys inside one Bundle.
 */
package com.zalbeno.prm.go.widget.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.model.activities.custom.PrmFieldsInfo;
import com.zalbeno.prm.go.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class BaseActivityFieldView extends FrameLayout implements ActivityFieldView {

    // The same Gson instance is reused for all serialization.
    private static Gson sGson;

    protected Context mContext;

    @InjectView(R.id.widget_detail_card_item_tv_title)
    @Optional
    TextView mTvTitle;

    @InjectView(R.id.widget_activity_field_required_indicator)
    @Optional
    View mRequiredIndicator;

    /**
     * May be null; every reader here checks for that and falls back to an empty string, a null
     * tree or "valid".
     */
    protected IPrmFieldsInfo mFieldsInfo;

    public BaseActivityFieldView(Context context, IPrmFieldsInfo fieldsInfo) {
        super(context);
        setup(context, fieldsInfo);
    }

    public BaseActivityFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws after the super call, so any inflation from XML fails; setup only ever runs
        // through the two-argument constructor.
        throw new IllegalStateException("You should not use an Activity Field in XML");
    }

    public BaseActivityFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        throw new IllegalStateException("You should not use an Activity Field in XML");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseActivityFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        throw new IllegalStateException("You should not use an Activity Field in XML");
    }

    private void setup(Context context, IPrmFieldsInfo fieldsInfo) {
        mContext = context;
        mFieldsInfo = fieldsInfo;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Runs inside the constructor, before a subclass's own field initializers, and must come
        // before inject because binding searches the children it adds.
        inflateView(inflater);
        ButterKnife.inject(this);
        if (fieldsInfo != null) {
            if (mFieldsInfo != null) {
                setTitle(mFieldsInfo.getLabel());
            }
        }
        // The framework then skips this view's own onSaveInstanceState when it saves the
        // hierarchy.
        setSaveEnabled(false);
        invalidateRequiredViewVisibility();
    }

    @Deprecated
    protected void addPaddingToRoot() {

    }

    @Override
    public String getAnswer() {
        // Returns an empty string when there is no record.
        return mFieldsInfo != null ? mFieldsInfo.getValue() : "";
    }

    @Override
    public JsonElement getSerializedAnswer() {
        // Stays null when there is no record, so callers get null rather than an empty tree.
        JsonElement tree = null;
        if (mFieldsInfo != null) {
            // Built lazily and shared by all instances; only @Expose fields are written, and
            // PrmFieldsInfo goes through its own Serializer.
            if (sGson == null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                gsonBuilder.registerTypeAdapter(PrmFieldsInfo.class, new PrmFieldsInfo.Serializer());
                sGson = gsonBuilder.create();
            }
            // Lets a subclass copy its current input into the record before it is read.
            ensureAnswerSet();
            tree = sGson.toJsonTree(mFieldsInfo);
        }
        return tree;
    }

    @Override
    public boolean isValid() {
        // Invalid only when a record exists, is required and has an empty value; for example,
        // required with value "" gives false, while an optional field with "" gives true.
        return (mFieldsInfo == null || !mFieldsInfo.isRequired() || !TextUtils.isEmpty(mFieldsInfo.getValue()));
    }

    protected void setValue(@Nullable String value) {
        // Null is stored as "", so this method never hands null to the record.
        if (value == null) {
            value = "";
        }

        if (mFieldsInfo != null) {
            mFieldsInfo.setValue(value);
        }
    }

    protected void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    protected void setTitle(@StringRes int title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Called from setup before ButterKnife binds, so the layout it adds must already contain any
     * views meant to be injected.
     */
    protected abstract void inflateView(@NonNull LayoutInflater inflater);

    protected void ensureAnswerSet() {
        // Hook for subclasses to set their value right before serialization.
    }

    @Override
    public void handleSpecializedJson(JsonObject data) {
        // By default, we can't set a specific type of response
    }

    @Override
    public boolean hasSpecializedJsonAnswer() {
        // The default is False because subclasses may override this.
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // DONT FORGET TO OVERRIDE THIS IN EACH EXTENDING CLASS.
        return super.onSaveInstanceState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On Lollipop and later, the touch point becomes the drawable hotspot, so a ripple starts
        // where the finger is; the result still comes from super.
        if (Utils.isLollipopOrGreater()) {
            drawableHotspotChanged(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    /**
     * The parcel holds the super state first and then a Bundle that also keeps the super state
     * under "instance", next to the subclass's keys.
     */
    public abstract static class BaseActivityFieldSaveState extends BaseSavedState {
        private static final String KEY_INSTANCE = "instance";

        Parcelable instance;
        Bundle bundle;

        public BaseActivityFieldSaveState(Parcel in) {
            super(in);
            bundle = in.readParcelable(Bundle.class.getClassLoader());
            instance = bundle.getParcelable(KEY_INSTANCE);

            // Runs during this constructor, before a subclass's field initializers, so values it
            // sets in fields that have initializers get overwritten.
            readStateFromBundle(bundle);
        }

        public BaseActivityFieldSaveState(Parcelable superState) {
            super(superState);
            instance = superState;
            bundle = new Bundle();
            bundle.putParcelable(KEY_INSTANCE, instance);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Subclass keys are added only at write time, so the subclass fields must already hold
            // their values when writeToParcel is called.
            writeStateToBundle(bundle);
            out.writeParcelable(bundle, flags);
        }

        protected abstract void readStateFromBundle(Bundle bundle);

        protected abstract void writeStateToBundle(Bundle bundle);
    }

    protected int getPosition() {
        // Assumes the view is attached to a ViewGroup; returns the index of this view among its
        // siblings, or -1 if it is not found.
        ViewGroup parent = (ViewGroup) getParent();
        final int count = parent.getChildCount();

        View v;
        for (int i = 0; i < count; i++) {
            v = parent.getChildAt(i);
            if (v.equals(this)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setFragment(Fragment fragment) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    /**
     * Immutable pair of a field name and an options key.
     */
    static class DependentValueSelectedEvent {
        private String name;
        private String optionsKey;

        public DependentValueSelectedEvent(String name, String optionsKey) {
            this.name = name;
            this.optionsKey = optionsKey;
        }

        String getName() {
            return name;
        }

        public String getOptionsKey() {
            return optionsKey;
        }
    }

    @Deprecated
    protected void showErrorMesssage(@NonNull String message, boolean animate) {
        // Shows a short toast centred on screen and, if animate is set, also shakes this view.
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (animate) {
            Utils.performShakeOnView(mContext, this);
        }
    }


    public void setFieldsInfo(IPrmFieldsInfo fieldsInfo) {


    }

    /**
     * Does nothing without a record; otherwise the indicator shows exactly when the record is
     * required.
     */
    public void invalidateRequiredViewVisibility() {
        if (mFieldsInfo != null) {
            setRequiredViewVisibility(mFieldsInfo.isRequired());
        }
    }

    public void setRequiredViewVisibility(boolean visible) {
        if (mRequiredIndicator != null) {
            // GONE rather than INVISIBLE, so a hidden indicator takes up no layout space.
            mRequiredIndicator.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public String getLabel() {
        return mFieldsInfo == null ? "" : mFieldsInfo.getLabel();
    }
}
