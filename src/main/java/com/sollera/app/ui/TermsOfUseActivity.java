/*
 * Builds the screen in code: a padded TextView holds the terms string, wrapped in a ScrollView so
 * long text scrolls.
 */
package com.sollera.app.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollera.app.BaseActivity;
import com.sollera.app.R;

/**
 * Shows the terms of use, opened from the sign-in screen's terms link.
 */
public class TermsOfUseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp converted to pixels; at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView terms = new TextView(this);
        terms.setPadding(padding, padding, padding, padding);
        terms.setText(R.string.terms_of_use_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(terms);
        setContentView(scrollView);
    }
}
