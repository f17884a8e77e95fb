/*
 * A date or date-and-time field row. It shows a formatted value, opens a calendar picker on tap
 * with an optional time picker after it, and can be cleared when the field is not required.
 * mDateTime holds the current value: init parses the stored answer into it, the pickers replace
 * it, and setValueByDateTime pushes it to the text view, the stored value and the clear button.
 * mShowTime is fixed at construction and chooses both formatters and whether a time picker follows
 * the date picker. The pickers open only when the view's context is a FragmentActivity.
 */
package com.zalbeno.prm.go.widget.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.utils.DateUtils;
import com.google.gson.JsonElement;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class ActivityFieldDateView extends BaseActivityFieldView implements CalendarDatePickerDialog.OnDateSetListener
{
    public static final String TAG_FORMATTER_DATE_INCOMING = "DATE_INCOMING";
    public static final String TAG_FORMATTER_DATE_DISPLAY = "DATE_DISPLAY";
    public static final String TAG_FORMATTER_DATE_TIME_INCOMING = "DATE_TIME_INCOMING";
    public static final String TAG_FORMATTER_DATE_TIME_DISPLAY = "DATE_TIME_DISPLAY";

    public static final String DATE_FORMATTER = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMATTER = "yyyy-MM-dd'T'HH:mm:ssZ";

    @InjectView(R.id.widget_detail_card_item_tv_content)
    TextView mTvValue;
    @InjectView(R.id.widget_detail_card_item_btn_end)
    ImageView mImgBtn;
    @InjectView(R.id.root)
    LinearLayout mRootView;

    private FragmentActivity mActivity;

    private boolean mShowTime;
    /**
     * init always assigns this from DateUtils. invalidateAnswer still falls back to
     * DateTime.toString when it is null.
     */
    @Nullable
    private DateTimeFormatter mApiDeliveryFormatter;
    @NonNull
    private DateTimeFormatter mDateDisplayFormatter;
    /**
     * A null value means no date is chosen; the text then stays empty and the stored answer is not
     * rewritten from it.
     */
    @Nullable
    private DateTime mDateTime;

    /**
     * Fade length for the clear button, in milliseconds.
     */
    private static final long ANIM_DURATION = 300;

    public ActivityFieldDateView(Context context, IPrmFieldsInfo fieldsInfo, boolean showTime) {
        super(context, fieldsInfo);
        init(showTime);
    }

    /**
     * The formatters are chosen first because setDateTimeValue and setValueByDateTime use them.
     */
    private void init(boolean showTime)
    {
        mShowTime = showTime;

        if(mShowTime)
        {
            mDateDisplayFormatter = DateUtils.getActivityFeedDateTimeDisplayFormatter();
            mApiDeliveryFormatter = DateUtils.getActivityFeedDateTimeFormatter();
        }
        else
        {
            mDateDisplayFormatter = DateUtils.getActivityFeedDateDisplayFormatter();
            mApiDeliveryFormatter = DateUtils.getActivityFeedDateFormatter();
        }

        setDateTimeValue();
        mImgBtn.setImageResource(R.drawable.ic_action_btn_remove);
        // Called again here because setValueByDateTime skips the visibility update while mDateTime
        // is null.
        invalidateButtonVisibility();
    }

    private void setDateTimeValue()
    {
        // Date-only answers are parsed with the API formatter; date-time answers go through
        // DateUtils.formatDate. A parse failure is logged and leaves mDateTime as it was, null on
        // first use, so the field shows empty.
        if(!mShowTime)
        {
            try
            {
                mDateTime = DateUtils.formatDateWithFormat(getAnswer(), mApiDeliveryFormatter);
            }
            catch(Exception e)
            {
                Timber.e(e, "Error setting date.");
            }
        }
        else
        {
            try
            {
                mDateTime = DateUtils.formatDate(getAnswer());
            }
            catch(Exception e)
            {
                Timber.e(e, "Error formatting date");
            }
        }
        // Runs even after a failed parse, and does nothing while mDateTime is null.
        setValueByDateTime();
    }

    /**
     * Writes mDateTime back as the stored answer in API format. A null mDateTime leaves the stored
     * value untouched.
     */
    private void invalidateAnswer()
    {
        if(mDateTime != null)
        {
            String answer;
            if(mApiDeliveryFormatter != null)
            {
                answer = mApiDeliveryFormatter.print(mDateTime);
            }
            else
            {
                answer = mDateTime.toString();
            }

            setValue(answer);
        }
    }

    private void setValueByDateTime()
    {

        if(mDateTime != null)
        {
            String time = mDateDisplayFormatter.print(mDateTime);
            mTvValue.setText(time);
            invalidateAnswer();
            invalidateButtonVisibility();
        }
    }

    @Override
    public JsonElement getSerializedAnswer() {
        // Overwrites the stored value with DateUtils.formatDateForServer output before the base
        // class serializes it. The JSON therefore carries that format, not the API-formatter
        // string.
        setValue(DateUtils.formatDateForServer(mDateTime));
        return super.getSerializedAnswer();
    }

    @Override
    protected void inflateView(@NonNull LayoutInflater inflater) {
        inflater.inflate(R.layout.widget_activity_field_with_button, this, true);
    }

    /**
     * Returns after logging if the context is not a FragmentActivity. mActivity set here is later
     * reused by onDateSet to show the time picker.
     */
    @OnClick(R.id.root)
    public void onClickShowDatePicker()
    {
        mActivity = null;
        try
        {
            mActivity = (FragmentActivity)mContext;
        }
        catch(ClassCastException e)
        {
            Timber.e(e, "Error converting Context to Activity.");
            return;
        }

        int[] dateArr = new int[3];
        DateUtils.setDateData(dateArr, mDateTime);

        // dateArr holds year, month and day from DateUtils.setDateData. The picker takes
        // zero-based months, so 1 is subtracted here and onDateSet adds it back: a stored month of
        // 12 opens as 11 and returns as 12.
        CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(this, dateArr[0], dateArr[1] - 1, dateArr[2]);

        calendarDatePickerDialog.show(mActivity.getSupportFragmentManager(), "");
    }

    @Override
    protected void ensureAnswerSet() {
        if(mDateTime != null)
        {
            // Stores DateTime.toString rather than the API-formatter string used by
            // invalidateAnswer.
            mFieldsInfo.setValue(mDateTime.toString());
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
    {
        // With time enabled, the chosen date is combined with the current hour and minute as the
        // time picker's defaults. mDateTime is replaced only in onTimeSet, so dismissing the time
        // picker keeps the previous value.
        if(mShowTime)
        {
            int[] timeArr = new int[2];
            DateUtils.setTimeData(timeArr, mDateTime);

            final DateTime dateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, timeArr[0], timeArr[1]);

            RadialTimePickerDialog radialTimePickerDialog = RadialTimePickerDialog.newInstance(new RadialTimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {

                    mDateTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), hourOfDay, minute);
                    setValueByDateTime();
                }
            }, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), false);

            radialTimePickerDialog.show(mActivity.getSupportFragmentManager(), "");
        }
        else
        {
            // Date-only fields are set to midnight of the chosen day.
            mDateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
            setValueByDateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the activity reference when the view leaves the window.
        mActivity = null;
    }

    protected void invalidateButtonVisibility()
    {
        CharSequence value = mTvValue.getText();
        // INVISIBLE keeps the button's space in the layout. The button is hidden for required
        // fields and whenever the text is empty.
        mImgBtn.setVisibility(isRequired() || TextUtils.isEmpty(value) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does nothing for required fields. With text shown, it clears the date, the text and the
     * stored value, fades the button out and then hides it. With no text, it only clears the
     * stored value and refreshes the button.
     */
    @OnClick(R.id.widget_detail_card_item_btn_end)
    protected void onClearTextClicked()
    {
        if(!isRequired())
        {
            CharSequence currentValue = mTvValue.getText();
            if(!TextUtils.isEmpty(currentValue))
            {
                mDateTime = null;
                mTvValue.setText("");
                mFieldsInfo.setValue("");

                ViewCompat.animate(mImgBtn)
                        .alpha(0.0f)
                        .setDuration(ANIM_DURATION)
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                // The visibility is updated first, then alpha is reset to 1 so the
                                // button appears fully opaque the next time a value makes it
                                // visible.
                                invalidateButtonVisibility();
                                ViewCompat.setAlpha(mImgBtn, 1.0f);
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                // A cancelled fade restores full opacity on both the text and the
                                // button.
                                ViewCompat.setAlpha(mTvValue, 1.0f);
                                ViewCompat.setAlpha(mImgBtn, 1.0f);
                            }
                        }).start();
            }
            else
            {
                mFieldsInfo.setValue("");
                invalidateButtonVisibility();
            }
        }
    }

    private boolean isRequired()
    {
        // A null fields info counts as not required, so the clear button stays usable.
        return mFieldsInfo != null && mFieldsInfo.isRequired();
    }
}
