/*
 * Tests the field widgets that PrmFieldTypes.getViewByType builds from one fieldsInfo entry,
 * checking isValid and getAnswer. Each case parses a Task activity JSON that holds a single field
 * and takes that entry. It builds the widget on a plain Robolectric activity, then types into the
 * widget's EditText or moves its Spinner.
 */
package com.zalbeno.prm.go.widget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.api.gson.ApiSerializationProvider;
import com.zalbeno.prm.go.model.activities.custom.IPrmFieldsInfo;
import com.zalbeno.prm.go.model.activities.custom.PrmFieldTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the editor's fields accept before Done sends the activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFieldValidationTest {

    /**
     * A bare Activity is enough as the widgets' Context; JUnit creates a new test instance, and so
     * a fresh one, for each test.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    /** The editor's widget for one field as the server describes it in an activity's fieldsInfo. */
    private BaseActivityFieldView field(String fieldJson) {
        // The field is wrapped in a minimal Task activity, and get(0) is the only entry given.
        IPrmFieldsInfo info = ApiSerializationProvider.performCustomSerializationOfCustomActivity(
                "{\"name\":\"Task\",\"fieldsInfo\":[" + fieldJson + "]}").getFieldsInfo().get(0);
        // The widget is chosen by info.getType(), so the fieldType string in the JSON decides
        // which widget the test gets.
        return PrmFieldTypes.getViewByType(info.getType(), screen, info);
    }

    private static void type(BaseActivityFieldView field, String text) {
        ((EditText) field.findViewById(R.id.widget_detail_card_item_field)).setText(text);
    }

    @Test
    public void aRequiredFieldIsInvalidUntilItHasAValue() {
        BaseActivityFieldView subject = field("{\"name\":\"Subject\",\"label\":\"Subject\",\"fieldType\":\"string\",\"isRequired\":true}");
        assertFalse(subject.isValid());
        type(subject, "Follow up");
        assertTrue(subject.isValid());
    }

    @Test
    public void aRequiredPicklistLeftOnTheSelectPromptIsInvalidEvenWithAStoredValue() {
        BaseActivityFieldView status = field("{\"name\":\"Status\",\"label\":\"Status\",\"fieldType\":\"picklist\","
                + "\"isRequired\":true,\"value\":\"Archived\",\"options\":[\"Open\",\"Completed\"]}");
        // The stored value Archived is not one of the options, and the field is still invalid
        // while the Spinner rests on its first entry.
        assertFalse(status.isValid());
        ((Spinner) status.findViewById(R.id.widget_detail_card_spinner)).setSelection(2);
        // Position 2 answers Completed, so one entry precedes Open and Completed; idling the main
        // Looper runs any pending work from the selection before isValid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.isValid());
        assertEquals("Completed", status.getAnswer());
    }

    @Test
    public void aPhoneNumberNeedsAllTenDigitsOrNone() {
        BaseActivityFieldView phone = field("{\"name\":\"Phone\",\"label\":\"Phone\",\"fieldType\":\"phone\"}");
        // An empty field that is not required is valid.
        assertTrue(phone.isValid());
        type(phone, "555123");
        // Six digits is neither empty nor ten, so the field fails until all ten are typed.
        assertFalse(phone.isValid());
        type(phone, "5551234567");
        assertTrue(phone.isValid());
    }

    @Test
    public void aBlankCurrencyOrPercentCountsAsZero() {
        BaseActivityFieldView amount = field("{\"name\":\"Amount\",\"label\":\"Amount\",\"fieldType\":\"currency\",\"isRequired\":true}");
        BaseActivityFieldView share = field("{\"name\":\"Share\",\"label\":\"Share\",\"fieldType\":\"percent\",\"isRequired\":true}");
        // Both fields are required yet valid while blank because blank reads as zero; currency
        // answers with two decimals, 0.00, and percent with none, 0.
        assertTrue(amount.isValid());
        assertTrue(share.isValid());
        assertEquals("0.00", amount.getAnswer());
        assertEquals("0", share.getAnswer());
    }
}
