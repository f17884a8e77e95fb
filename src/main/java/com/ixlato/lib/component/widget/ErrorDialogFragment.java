package com.ixlato.lib.component.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A fragment wrapper that shows a given dialog, with optional dismiss and cancel listeners.
 * {@link #setDialog(Dialog)} must be called before setting the listeners.
 */
public class ErrorDialogFragment extends DialogFragment {
    private Dialog mDialog = null;
    private DialogInterface.OnDismissListener mOnDismissListener = null;
    private DialogInterface.OnCancelListener mOnCancelListener = null;

    /**
     * Returns this so the calls can be chained; it must be called before either listener setter.
     */
    public ErrorDialogFragment setDialog(Dialog dialog) {
        mDialog = dialog;
        
        return this;
    }

    public ErrorDialogFragment setOnDismissListener(DialogInterface.OnDismissListener listener){
        // The listener is set on the wrapped Dialog itself. If setDialog has not been called,
        // mDialog is null and this throws NullPointerException.
        mDialog.setOnDismissListener(listener);
        mOnDismissListener = listener;
        
        return this;
    }

    public ErrorDialogFragment setOnCancelListener(DialogInterface.OnCancelListener listener){
        mDialog.setOnCancelListener(listener);
        mOnCancelListener = listener;
        
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mDialog is not written to the saved state, so an instance recreated by the system
        // has none, and then shows no dialog rather than setting up a null one.
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }
}
