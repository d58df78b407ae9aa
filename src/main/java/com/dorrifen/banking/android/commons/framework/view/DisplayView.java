/*
 * Contract for a view that accepts its presenter and exposes an Android Context.
 */
package com.dorrifen.banking.android.commons.framework.view;

import android.content.Context;

import com.dorrifen.banking.android.commons.framework.presenter.Presenter;

public interface DisplayView {
    void setPresenter(Presenter presenter);
    Context context();
}
