/*
 * Shows a form field as a spinner of options and writes the chosen option into the field info. A
 * plain picklist fills its adapter from the field's options once. A dependent picklist starts with
 * a null option list and, while attached to a window, listens on the event bus for the value
 * chosen in its controlling field, then reloads its options for that key. Every selection is also
 * posted on the bus, so picklists controlled by this one can refresh. Choosing the adapter's
 * default text stores an empty string.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.bus.BusProvider;
import com.zalbeno.prm.go.model.activities.custom.DependentOptions;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;

import java.util.ArrayList;

import timber.log.Timber;

public class ActivityFieldPicklist extends BaseActivityFieldView {

    @InjectView(R.id.widget_detail_card_spinner) Spinner mSpinner;
    private ActivityFieldOptionsAdapter mAdapter;

    public ActivityFieldPicklist(Context context, IPrmFieldsInfo fieldsInfo) {
        super(context, fieldsInfo);
        initView();
        addPaddingToRoot();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFieldsInfo != null && mFieldsInfo.isDependentPicklist()) {
            Timber.d("Registering bus for Dependent Picklist");
            BusProvider.register(this);
        }
    }

    private void initView() {
        // The adapter is created once; for a dependent picklist its option list stays null until a
        // controlling event supplies options.
        if (mAdapter == null) {
            if (!mFieldsInfo.isDependentPicklist()) {
                ArrayList<String> options = mFieldsInfo.getOptions();
                mAdapter = new ActivityFieldOptionsAdapter(mContext, options, true);
            } else {
                mAdapter = new ActivityFieldOptionsAdapter(mContext, null, true);
            }
            mSpinner.setAdapter(mAdapter);

        }

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Timber.d("TESTING THIS: Picklist item selected called. Name: %s", mFieldsInfo.getName());
                String value = (String) mAdapter.getItem(position);
                // A null item and the default entry both become an empty answer, so an unselected
                // picklist stores "" rather than the placeholder text.
                if (value == null || TextUtils.equals(value, mAdapter.getDefaultText())) {
                    value = "";
                }

                mFieldsInfo.setValue(value);
                // Posted even for an empty value, so fields that depend on this one also reset.
                sendDependentEvent(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the current answer first; if it is empty or not among the options, the field's
        // default value is tried, and if neither matches the spinner keeps its initial position.
        if (!setPositionByText(getAnswer())) {
            setPositionByText(mFieldsInfo.getDefaultValue());
        }

    }

    /**
     * Returns true only when text is non-empty and the adapter finds it at a position of zero or
     * more; otherwise the selection is left unchanged.
     */
    private boolean setPositionByText(String text) {
        if (!TextUtils.isEmpty(text)) {
            int currentPos = mAdapter.getPositionFromText(text);
            if (currentPos >= 0) {
                mSpinner.setSelection(currentPos);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void inflateView(@NonNull LayoutInflater inflater) {
        inflater.inflate(R.layout.widget_detail_card_options_item, this, true);
    }

    @Override
    public boolean isValid() {
        // Position 0 is treated as the unselected entry, so a required field fails there; any
        // other position falls through to the base checks.
        if (mFieldsInfo.isRequired() &&
                mSpinner.getSelectedItemPosition() == 0) {
            return false;
        }

        return super.isValid();
    }

    private void sendDependentEvent(String key) {
        BusProvider.post(new DependentValueSelectedEvent(mFieldsInfo.getName(), key));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mFieldsInfo != null && mFieldsInfo.isDependentPicklist()) {
            Timber.d("Unregistering bus for Dependent Picklist");
            BusProvider.unregister(this);
        }
    }

    /**
     * Receives selections posted by every picklist but acts only when the event names this field's
     * controlling field. New options come from the dependent options for the event's key, or the
     * full option list if there are none. The previous answer is kept if it is still listed;
     * otherwise the position becomes 0 and the stored value is cleared. Example: the controller
     * changes key and the old answer is gone, getPositionFromText gives -1, position becomes 0 and
     * setValue("") runs.
     */
    public void onEventMainThread(DependentValueSelectedEvent event) {
        if (event != null) {
            if (event.getName().equals(mFieldsInfo.getControllingFieldName())) {
                DependentOptions dependentOptions = mFieldsInfo.getDependentListOptions();
                String currentKey = event.getOptionsKey();

                ArrayList<String> newOptions;

                if (dependentOptions != null) {
                    newOptions = dependentOptions.getOptionsFromKey(currentKey);
                } else {
                    newOptions = mFieldsInfo.getOptions();
                }

                mAdapter.replaceAllAndAppendDefault(newOptions);

                String value = getAnswer();
                int position = mAdapter.getPositionFromText(value);

                if (position == -1) position = 0;

                if (position == 0) {
                    setValue("");
                }

                mSpinner.setSelection(position);
            }
        }
    }

}
