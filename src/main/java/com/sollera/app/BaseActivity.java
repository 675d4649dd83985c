package com.sollera.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.sollera.app.service.ApiErrorsHandler;

import javax.inject.Inject;

/**
 * Injects the activity from the application's graph before any subclass code runs, and registers
 * it with the ApiErrorsHandler while it is in the foreground, so 401 dialogs and connectivity
 * changes reach the screen the user sees.
 */
public class BaseActivity extends ActionBarActivity {

    @Inject
    ApiErrorsHandler mErrorsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SolleRaApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mErrorsHandler.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        mErrorsHandler.resetActivity(this);
        super.onPause();
    }
}
