package com.sollera.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Injects the fragment from the application's graph when it is attached, before onCreateView.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SolleRaApplication) activity.getApplication()).inject(this);
    }
}
