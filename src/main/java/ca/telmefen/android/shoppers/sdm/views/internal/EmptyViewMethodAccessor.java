/*
 * Declares two setters through which a view receives the view it shows when it has no content.
 */
package ca.telmefen.android.shoppers.sdm.views.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View mEmptyView);


    void setEmptyViewInternal(View mEmptyView);

}
