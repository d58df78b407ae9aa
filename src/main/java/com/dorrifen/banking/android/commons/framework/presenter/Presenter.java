/*
 * Contract for a presenter between a ViewModel and a DisplayView: it receives both, follows view
 * creation and destruction, loads initial data and hears when a query completes.
 */
package com.dorrifen.banking.android.commons.framework.presenter;

import android.os.Bundle;

import com.dorrifen.banking.android.commons.framework.model.ViewModel;
import com.dorrifen.banking.android.commons.framework.view.DisplayView;

public interface Presenter {
    void setViewModel(ViewModel viewModel);
    void setDisplayView(DisplayView displayView);
    void onViewCreated();
    void onViewDestroyed();
    void loadInitialData(Bundle settings, boolean forceLoad);
    void onUpdateComplete(ViewModel viewModel, ViewModel.QueryEnum query);
}
