/*
 * Text entry for one activity field whose input type, starting text and change handling are chosen
 * by the Type fixed at construction. The constructor runs init to set the input type and show the
 * stored answer (or a "$0.00" or "0%" placeholder), then setupObservableField to listen for edits.
 * PHONE uses a formatting text watcher capped at ten digits; every other type goes through an Rx
 * text stream that keeps a "$" prefix or "%" suffix on screen while storing only the bare number
 * through setValue. Focus and selection listeners swap placeholders in and out and keep the caret
 * off the prefix or suffix. mOverrideTextChange is shared by all listeners: it is set just before
 * the code rewrites the text itself, so the change event that follows is swallowed once.
 */
package com.zalbeno.prm.go.widget.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.InjectView;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.model.activities.custom.FieldsInfoHandler;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.utils.Utils;
import com.zalbeno.prm.go.widget.SelectionEditText;

import rx.android.widget.OnTextChangeEvent;
import rx.android.widget.WidgetObservable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ActivityFieldEditText extends BaseActivityFieldView {

    public static final String PREFIX_CURRENCY = "$";
    public static final String SUFFIX_PERCENT = "%";
    /**
     * Placeholders for an empty currency or percent field: init shows them, focus gain clears
     * them, focus loss puts them back.
     */
    private static final String EMPTY_STRING_CURRENCY = PREFIX_CURRENCY + "0.00";
    private static final String EMPTY_STRING_PERCENT = "0" + SUFFIX_PERCENT;
    /**
     * Only checked when focus is gained; init and focus loss always use the whole-number
     * EMPTY_STRING_PERCENT.
     */
    private static final String EMPTY_STRING_PERCENT_DECIMAL = "0.00" + SUFFIX_PERCENT;
    /**
     * Most digits a phone entry may hold, and the length below which a non-empty phone answer
     * fails isValid.
     */
    private static final int PHONE_ENTRY_LIMIT = 10;
    @InjectView(R.id.widget_detail_card_item_field)
    SelectionEditText mField;
    private final Type mEtType;
    /**
     * One-shot flag: true means the next text-change callback came from this class's own setText
     * and must be consumed, which also resets it to false.
     */
    private boolean mOverrideTextChange;

    public enum Type {
        DEFAULT, NUMBER_SIGNED, NUMBER_DECIMAL, EMAIL, ENCRYPTED, PHONE, PERCENT, CURRENCY, URL
    }

    public ActivityFieldEditText(final Context context, IPrmFieldsInfo fieldsInfo) {
        this(context, fieldsInfo, Type.DEFAULT);
    }

    public ActivityFieldEditText(final Context context, IPrmFieldsInfo fieldsInfo, Type type) {
        super(context, fieldsInfo);
        mEtType = type;

        // init runs before the listeners are attached, so the phone watcher never sees init's
        // setText as an edit.
        addPaddingToRoot();
        init();
        setupObservableField();
    }

    private void init() {
        String answer = appendNecessaryTextToAnswer();
        // CURRENCY has no break and falls into PERCENT to share its number-with-decimal input
        // type; an empty currency answer is already "$0.00" by then, so the percent placeholder
        // does not replace it.
        switch (mEtType) {
            case CURRENCY:
                if(TextUtils.isEmpty(answer)) {
                    answer = EMPTY_STRING_CURRENCY;
                }

            case PERCENT:
                // No signed flag here, unlike NUMBER_DECIMAL, so currency and percent input is
                // unsigned.
                mField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if(TextUtils.isEmpty(answer)) {
                    answer = EMPTY_STRING_PERCENT;
                }
                break;
            case NUMBER_DECIMAL:
                mField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case NUMBER_SIGNED:
                mField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case EMAIL:
                mField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PHONE:
                mField.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case ENCRYPTED:
                mField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            break;
            case DEFAULT:
            default:
                mField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
        }
        if (!TextUtils.isEmpty(answer)) {
            mField.setText(answer);
        }
        setFocusListener();
    }

    private void setupObservableField() {
        if (mEtType == Type.PHONE) {
            setupPhoneTextWatcher();
        } else {
            // The filter drops exactly one event after each flagged setText and clears the flag;
            // all other events reach the subscriber.
            WidgetObservable.text(mField)
                    .filter(new Func1<OnTextChangeEvent, Boolean>() {
                        @Override
                        public Boolean call(OnTextChangeEvent onTextChangeEvent) {
                            if (mOverrideTextChange) {
                                mOverrideTextChange = false;
                                return false;
                            }
                            return true;
                        }
                    })
                    .subscribe(new Action1<OnTextChangeEvent>() {
                        @Override
                        public void call(OnTextChangeEvent onTextChangeEvent) {
                            CharSequence text = onTextChangeEvent.text();
                            String answer;
                            switch (mEtType) {
                                case CURRENCY:
                                    // A lone "$" (digits deleted) empties the field, so losing
                                    // focus later restores "$0.00".
                                    if (text.length() == 1 && text.toString().equals(PREFIX_CURRENCY)) {
                                        mOverrideTextChange = true;
                                        mField.setText("");
                                    } else if (text.length() >= 1 && !text.toString().contains(PREFIX_CURRENCY)) {
                                        // Typing "5" into an empty field gives "5", which is
                                        // rewritten to "$5" with the caret at 2 (length 1 plus 1);
                                        // the flag keeps that rewrite from being processed again.
                                        mOverrideTextChange = true;
                                        mField.setText(PREFIX_CURRENCY + text);
                                        mField.setSelection(text.length() + 1);
                                    }
                                    // The value comes from this event's text, not the rewritten
                                    // field: "5" stores "5", "$12" stores "12", and a lone "$"
                                    // stores "".
                                    answer = text.toString().replace(PREFIX_CURRENCY, "");
                                    setValue(answer);
                                    break;
                                case PERCENT:
                                    if (text.length() == 1 && text.toString().equals(SUFFIX_PERCENT)) {
                                        mOverrideTextChange = true;

                                        mField.setText("");
                                    } else if (text.length() >= 1 && !text.toString().contains(SUFFIX_PERCENT)) {
                                        // Typing "5" becomes "5%" with the caret at 1, just before
                                        // the "%".
                                        mOverrideTextChange = true;
                                        mField.setText(text + SUFFIX_PERCENT);
                                        mField.setSelection(text.length());
                                    }
                                    // Stores the number without "%", e.g. "12%" stores "12".
                                    answer = text.toString().replace(SUFFIX_PERCENT, "");
                                    setValue(answer);
                                    break;
                                default:
                                    // Other types store the text exactly as typed.
                                    setValue(text.toString());
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Nothing is restored here, so the text shown is what init set from the answer.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // empty
    }

    @Override
    protected void inflateView(@NonNull LayoutInflater inflater) {
        // Inflates straight into this view; the layout holds the widget_detail_card_item_field
        // view that is bound to mField.
        inflater.inflate(R.layout.widget_detail_card_editable_item, this, true);
    }

    /**
     * Turns a non-empty stored answer into display text: "12" becomes "$12" for CURRENCY or "12%"
     * for PERCENT.
     */
    private String appendNecessaryTextToAnswer() {
        String answer = getAnswer();
        if (!TextUtils.isEmpty(answer)) {
            switch (mEtType) {
                case CURRENCY:
                    // if the value is empty we should not add PRE or SU. This way is can be overridden to "0%" or "$0.00"
                    answer = PREFIX_CURRENCY + answer;
                    break;
                case PERCENT:
                    answer = answer + SUFFIX_PERCENT;
                    break;
                case PHONE:
                    // PHONE ignores getAnswer's text and formats the field info's raw value
                    // through FieldsInfoHandler.getPhoneValue.
                    answer = FieldsInfoHandler.getPhoneValue(mFieldsInfo.getValue());
                    break;
                case URL:
                default:
                    // no change
                    break;

            }
        }
        return answer;
    }

    private void setFocusListener() {
        mField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String currentText = mField.getText().toString();
                switch (mEtType) {
                    // These setText calls are not flagged, so the text stream handles them:
                    // clearing "$0.00" stores "", and restoring it stores "0.00".
                    case CURRENCY:
                        if (hasFocus) {
                            if (TextUtils.equals(currentText, EMPTY_STRING_CURRENCY)) {
                                mField.setText("");
                            }
                        } else {
                            if (TextUtils.isEmpty(currentText)) {
                                mField.setText(EMPTY_STRING_CURRENCY);
                            }
                        }
                        break;
                    case PERCENT:
                        // Either percent placeholder is cleared on focus, but focus loss always
                        // restores "0%", which the text stream stores as "0".
                        if (hasFocus) {
                            if (TextUtils.equals(currentText, EMPTY_STRING_PERCENT)
                                    || TextUtils.equals(currentText, EMPTY_STRING_PERCENT_DECIMAL)) {
                                mField.setText("");
                            }
                        } else {
                            if (TextUtils.isEmpty(currentText)) {
                                mField.setText(EMPTY_STRING_PERCENT);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mField.setOnSelectionChangeListener(new SelectionEditText.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                // Only a bare caret is moved; a selected range is left alone.
                if (selStart == selEnd) {
                    String answer = mField.getText().toString();
                    switch (mEtType) {
                        case CURRENCY:
                            // With "$12", a caret at 0 jumps to 1 so nothing is typed before "$".
                            if (selStart == 0 && answer.length() > 0) // starting index/position cannot be altered
                                mField.setSelection(1);
                            break;
                        case PERCENT:
                            // With "12%", a caret at 3 moves to 2 so typing lands before "%".
                            if (selEnd == answer.length() && answer.length() > 0) // last index/position cannot be altered
                                mField.setSelection(answer.length() - 1);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public Type getType() {
        return mEtType;
    }

    /**
     * Handles PHONE input: each real edit goes to the parent formatting watcher and its digits are
     * stored with setValue; an edit that pushes the count past ten is undone.
     */
    private void setupPhoneTextWatcher() {
        mField.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOverrideTextChange) {
                    // do nothing and consume the event
                    mOverrideTextChange = false;
                } else {
                    super.onTextChanged(s, start, before, count);
                    // stripSeparators turns "(555) 123-4567" into "5551234567", ten characters,
                    // which is still allowed.
                    String answer = PhoneNumberUtils.stripSeparators(s.toString());
                    if (answer == null) {
                        answer = "";
                    }
                    // More than 10 digits drops the characters just entered. The flag makes
                    // the resulting change event skip formatting and setValue.
                    if (answer.length() > PHONE_ENTRY_LIMIT) {
                        // Cuts out the count characters inserted at start: if "1" is typed at
                        // index 10 of "1234567890", s is "12345678901" and kept is "1234567890".
                        CharSequence kept = TextUtils.concat(s.subSequence(0, start), s.subSequence(start + count, s.length()));
                        mOverrideTextChange = true; // do not continue
                        mField.setText(kept);
                        // The caret goes back to where the insertion began, capped at the new
                        // length.
                        mField.setSelection(Math.min(start, mField.length()));
                        answer = PhoneNumberUtils.stripSeparators(kept.toString());
                        // Stores the digits of the text as it was before the rejected insertion.
                        setValue(answer == null ? "" : answer);
                    } else {
                        setValue(answer);
                    }
                }
            }

        });

    }

    private void handlePhoneInput(CharSequence text) {
        if (normalizeNumber(text.toString()).length() > PHONE_ENTRY_LIMIT) {
            text = text.subSequence(0, text.length() - 1);
            mOverrideTextChange = true;
            mField.setText(text);
            mField.setSelection(mField.getText().length());
        } else {
            String test = PhoneNumberUtils.formatNumber(text.toString());
            mOverrideTextChange = true;
            mField.setText(test);
            mField.setSelection(mField.getText().length());
            setValue(normalizeNumber(text.toString()));
        }
    }

    @TargetApi(21)
    private static String normalizeNumber(String phoneNumber) {
        if (Utils.isLollipopOrGreater()) {
            return PhoneNumberUtils.normalizeNumber(phoneNumber);
        } else {
            if (TextUtils.isEmpty(phoneNumber)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            int len = phoneNumber.length();
            for (int i = 0; i < len; i++) {
                char c = phoneNumber.charAt(i);
                // Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-Indic, etc.)
                int digit = Character.digit(c, 10);
                if (digit != -1) {
                    sb.append(digit);
                } else if (sb.length() == 0 && c == '+') {
                    sb.append(c);
                } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    return normalizeNumber(PhoneNumberUtils.convertKeypadLettersToDigits(phoneNumber));
                }
            }
            return sb.toString();
        }
    }

    /**
     * Before the base check, an empty currency answer is set to "0.00" and an empty percent answer
     * to "0", so a blank entry counts as zero.
     */
    @Override
    public boolean isValid() {
        // remove PREFIX or SUFFIX since these are not required
        switch (mEtType) {
            case CURRENCY:
                String value = getAnswer();
                if (TextUtils.isEmpty(value)) {
                    setValue(EMPTY_STRING_CURRENCY.replace(PREFIX_CURRENCY, ""));
                }
                break;
            case PERCENT:
                value = getAnswer();
                if (TextUtils.isEmpty(value)) {
                    setValue(EMPTY_STRING_PERCENT.replace(SUFFIX_PERCENT, ""));
                }
                break;
            case PHONE:
                value = getAnswer();
                // A phone answer of one to nine characters fails at once; an empty or ten-digit
                // one goes on to the base check.
                if (value != null && value.length() > 0 && value.length() < PHONE_ENTRY_LIMIT) {
                    return false;
                }
                break;
        } //otherwise do nothing
        return super.isValid();
    }

}
