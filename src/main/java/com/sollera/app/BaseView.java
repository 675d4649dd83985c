package com.sollera.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that injects itself from the application's graph in each constructor, so subclasses can
 * use their injected fields from their own constructor on.
 */
public class BaseView extends View {

    public BaseView(Context context) {
        super(context);
        inject(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inject(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inject(context);
    }

    private void inject(Context context) {
        ((SolleRaApplication) context.getApplicationContext()).inject(this);
    }
}
