/*
 * Base page fragment of the card carousel: subclasses build the view, and the pager adapter drives
 * its scale while the pages scroll.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CardFragment extends Fragment {
    protected MyLinearLayout rootLayout;
    protected boolean addCardFragment;

    public boolean isAddCardFragment() {
        return addCardFragment;
    }

    public void setScaleBoth(float scale, boolean dragging) {
        // Nothing happens until the view exists; the add-card image is shown only at scale exactly
        // 1.0 and only when no drag is in progress.
        if (getView() != null) {
            rootLayout.setScaleBoth(scale);

            if (addCardFragment) {
                rootLayout.setAddCardImage((scale == 1.0f && !dragging));
            }
        }
    }


    protected abstract View createViewInternal(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (container != null) ? createViewInternal(inflater, container) : null;
    }
}
