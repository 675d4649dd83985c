package com.sollera.app;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

/**
 * Injects the dialog fragment from the application's graph when it is attached, before
 * onCreateView.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SolleRaApplication) activity.getApplication()).inject(this);
    }
}
