/*
 * Callback through which the drawer reports the newly current page.
 */
package com.sollera.app.ui;

import com.sollera.app.model.Page;

public interface PageChangedListener {
    public void pageChanged(Page page);
}
