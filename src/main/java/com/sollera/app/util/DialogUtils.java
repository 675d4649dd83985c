package com.sollera.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.sollera.app.R;

/**
 * Shows the app's dialogs with one look: the title divider takes the theme's accent colour.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        setStyle(dialog);
    }

    /**
     * Shows a non-cancelable "saving" dialog. It starts indeterminate; its horizontal style lets
     * the caller turn it into a 0-100 progress bar with setIndeterminate(false).
     */
    public static ProgressDialog createAndShowSubmitDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setProgressNumberFormat(null);
        dialog.setProgressPercentFormat(null);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.saving_post));
        dialog.show();
        setStyle(dialog);
        return dialog;
    }

    /**
     * Colours the title divider of a shown dialog, where the platform theme has one.
     */
    public static void setStyle(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Context context = dialog.getContext();
        int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dividerId != 0 ? dialog.findViewById(dividerId) : null;
        if (divider != null) {
            TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.colorAccent});
            if (a.hasValue(0)) {
                divider.setBackgroundColor(a.getColor(0, 0));
            }
            a.recycle();
        }
    }
}
