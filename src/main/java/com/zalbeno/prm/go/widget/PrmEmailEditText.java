package com.zalbeno.prm.go.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbeno.prm.go.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class PrmEmailEditText extends LinearLayout {

    /**
     * Returned by getLastChar and getCharAt when there is no character, so callers can compare
     * without checking bounds.
     */
    private static final char CHAR_NULL = 0;
    private static final char CHAR_SEMICOLON = ';';
    private static final char CHAR_SPACE = ' ';

    @InjectView(R.id.widget_detail_card_item_tv_title)
    TextView mTvTitle;
    @InjectView(R.id.widget_activity_field_email_edit_text)
    EditText mEditText;

    /**
     * Set right before onKey rewrites the text; the next onKey call only clears it and returns
     * false. The listener is called for key-down and key-up alike and the action is not checked,
     * so the call after a rewrite passes through untouched.
     */
    private boolean mOverrideTextChange;

    public PrmEmailEditText(Context context) {
        super(context);
        init(context, null);
    }

    public PrmEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PrmEmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public PrmEmailEditText(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflates the label and edit text into this layout and binds them. Pads left and right by the
     * large padding, and top and bottom by the default padding.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_activity_field_email, this, true);
        ButterKnife.inject(this);
        int left = getResources().getDimensionPixelOffset(R.dimen.default_padding_large);
        int top = getResources().getDimensionPixelOffset(R.dimen.default_padding);
        int right = left;
        int bottom = top;
        setPadding(left, top, right, bottom);
        setOrientation(LinearLayout.VERTICAL);

        if (attrs != null) {
            // Index 0 is the first attribute of the styleable; an empty or absent title keeps the
            // label from the layout. The array is recycled in finally, even if reading fails.
            TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.PrmEmailEditText);
            try {
                String title = ta.getString(0);
                if (!TextUtils.isEmpty(title))
                    mTvTitle.setText(title);
            } catch (Exception ex) {
                Timber.e(ex, "Error getting title from resource file.");
            } finally {
                ta.recycle();
            }
        }

        setupKeyListener();
    }

    /**
     * Forwards the state, so the inner edit text is enabled or disabled together with this
     * container.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }

    @CheckResult
    @Nullable
    public List<String> getEmails() {
        List<String> ret = null;
        final String textTmp = mEditText.getText().toString().replace(" ", "");

        if (TextUtils.isEmpty(textTmp)) {
            ret = new ArrayList<String>();
        } else {
            final String split[] = textTmp.split(String.valueOf(CHAR_SEMICOLON));
            if (split.length == 0) {
                ret = new ArrayList<String>();
            } else {
                ret = Arrays.asList(split);
            }
        }

        return ret;
    }

    /**
     * Writes each address followed by "; ", so [a, b] gives "a; b; ". A null or empty list leaves
     * the current text as it is instead of clearing it.
     */
    public void setEmails(@Nullable List<String> emails) {
        if (emails != null && emails.size() > 0) {
            StringBuilder sb = new StringBuilder();
            final int size = emails.size();
            for (int i=0; i<size; i++) {
                sb
                    .append(emails.get(i))
                    .append(String.valueOf(CHAR_SEMICOLON))
                    .append(" ");
            }
            mEditText.setText(sb.toString());
        }
    }

    /**
     * Binds the fields again on reattach. onDetachedFromWindow nulls them, and setEnabled,
     * getEmails and onKey all use them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.inject(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.reset(this);
    }

    /**
     * The edit text's key events go to this class's public onKey. Its return value decides whether
     * the edit text still handles the key.
     */
    private void setupKeyListener() {
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return PrmEmailEditText.this.onKey(v, keyCode, event);
            }
        });
    }

    /**
     * Puts the cursor after the last character; used after each rewrite so typing continues at the
     * end.
     */
    private void setSelectionEnd() {
        mEditText.setSelection(mEditText.getText().length());
    }

    private String trimText() {
        return mEditText.getText().toString().trim();
    }

    @CheckResult
    private char getLastChar(@NonNull CharSequence text) {
        return text.length() == 0 ? CHAR_NULL : text.charAt(text.length() - 1);
    }

    @CheckResult
    private char getCharAt(@NonNull CharSequence text, int index) {
        return index < 0 || text.length() <= index ? CHAR_NULL : text.charAt(index);
    }

    /**
     * When a delimiter key is pressed - append (; ) and move the cursor to the end.
     * When delete is pressed right after a (; ) - remove both characters.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns true when the key was consumed here, so the edit text ignores it. Empty text
        // gives CHAR_NULL, and then nothing is consumed.
        boolean ret = false;

        if (mOverrideTextChange) {
            mOverrideTextChange = false;
        } else {

            final char characterAt = getLastChar(mEditText.getText());
            if (characterAt != CHAR_NULL) {
                switch(keyCode) {
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_SEMICOLON:
                        if (mEditText.getText().length() == 0 || characterAt == CHAR_SPACE || characterAt == CHAR_SEMICOLON) {
                            ret = true;
                        } else {
                            mOverrideTextChange = true;
                            mEditText.setText( trimText() + CHAR_SEMICOLON + CHAR_SPACE );
                            setSelectionEnd();
                            ret = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // Only a trailing "; " pair is removed as one, so "a; " becomes "a". A
                        // space not preceded by ';' returns false and gets the normal
                        // one-character delete.
                        if (characterAt == CHAR_SPACE) {
                            // length - 2 is the character before the trailing space; for a
                            // one-character text it is -1, and getCharAt returns CHAR_NULL.
                            final char before = getCharAt(mEditText.getText(), mEditText.getText().length() - 2);
                            if (before != CHAR_NULL && before == CHAR_SEMICOLON) {
                                mOverrideTextChange = true;
                                mEditText.setText(mEditText.getText().subSequence(0, mEditText.getText().length() - 2));
                                setSelectionEnd();
                                ret = true;
                            }
                        }
                        break;
                }
            }

        }

        return ret;
    }

    public EditText getEditText() {
        return mEditText;
    }
}
