/*
 * A yes/no field row that stores its answer as the string "true" or "false". init wires clicks on
 * the whole row and changes on the switch, then sets the switch from the current answer. A click
 * flips the switch, which fires onCheckedChanged; that handler updates the on/off label and writes
 * the new value. init uses mSwitch and mTvStatus, so they must be bound by the time the superclass
 * constructor returns.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;

public class ActivityFieldBoolean extends BaseActivityFieldView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * These two strings are the only values this view writes through setValue.
     */
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";

    @InjectView(R.id.widget_activity_field_boolean_switch)
    Switch mSwitch;
    @InjectView(R.id.widget_activity_field_boolean_tv_status)
    TextView mTvStatus;

    private Resources mRes;

    public ActivityFieldBoolean(Context context, IPrmFieldsInfo fieldsInfo) {
        super(context, fieldsInfo);
        init();
    }

    public ActivityFieldBoolean(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivityFieldBoolean(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ActivityFieldBoolean(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        mRes = getResources();
        // The whole row toggles the switch, not only the switch itself.
        setOnClickListener(this);
        // The listener is registered before setCheckedStateByValue. If setChecked there changes
        // the state, onCheckedChanged writes the same value again.
        mSwitch.setOnCheckedChangeListener(this);
        setCheckedStateByValue();
    }

    @Override
    protected void inflateView(@NonNull LayoutInflater inflater) {
        inflater.inflate(R.layout.widget_activity_field_boolean, this, true);
    }

    @Override
    public void onClick(View v)
    {
        // Going through setChecked rather than setting the value directly routes the change
        // through onCheckedChanged, so the label and the stored value stay in step.
        boolean currentValue = mSwitch.isChecked();
        boolean newValue = !currentValue;
        mSwitch.setChecked(newValue);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        String status = mRes.getString(isChecked ? R.string.activity_field_option_on : R.string.activity_field_option_off);
        mTvStatus.setText(status);

        setValue(isChecked ? VALUE_TRUE : VALUE_FALSE);
    }

    /**
     * A null or empty answer defaults to "false" and that default is written back. Any other
     * string that is not exactly "true", such as "TRUE" or "1", shows as unchecked but leaves the
     * stored value as it was.
     */
    private void setCheckedStateByValue()
    {
        String checkStateStr = getAnswer();
        if(TextUtils.isEmpty(checkStateStr))
        {
            checkStateStr = VALUE_FALSE;
            setValue(checkStateStr);
        }
        boolean isChecked = TextUtils.equals(checkStateStr, VALUE_TRUE);

        mSwitch.setChecked(isChecked);

        // The label is set here because setChecked fires no listener when the switch is already in
        // the requested state, for example false on a new switch.
        String status = mRes.getString(isChecked ? R.string.activity_field_option_on : R.string.activity_field_option_off);
        mTvStatus.setText(status);
    }
}
