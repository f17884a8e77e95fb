package com.zalbeno.prm.go.jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalbeno.prm.go.R;
import com.zalbeno.prm.go.host.Host;
import com.zalbeno.prm.go.widget.activities.BaseActivityFieldView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Finding what the user fills in or taps on a screen: an editor field, a dialog button. */
final class Screens {

    private Screens() {
    }

    /** The editor's field with the label. */
    static BaseActivityFieldView field(View root, String label) {
        if (root instanceof BaseActivityFieldView && label.equals(((BaseActivityFieldView) root).getLabel())) {
            return (BaseActivityFieldView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                BaseActivityFieldView found = field(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the editor's text field with the label. */
    static void type(View root, String label, String text) {
        BaseActivityFieldView field = field(root, label);
        assertNotNull("no field " + label, field);
        ((EditText) field.findViewById(R.id.widget_detail_card_item_field)).setText(text);
    }

    /** The spinner of the editor's picklist with the label. */
    static Spinner picklist(View root, String label) {
        return (Spinner) field(root, label).findViewById(R.id.widget_detail_card_spinner);
    }

    /** Picks the option of the editor's picklist with the label. */
    static void pick(View root, String label, String option) {
        Spinner spinner = picklist(root, label);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (option.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The texts of the dialog shown last. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return Host.texts(dialog.getWindow().getDecorView());
    }

    /** A button of the dialog shown last (support AlertDialog). */
    static View dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((AlertDialog) dialog).getButton(which);
    }
}
