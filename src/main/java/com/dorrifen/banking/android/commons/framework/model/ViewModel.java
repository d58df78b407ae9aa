/*
 * Contract for a model bound to a presenter per request id, which starts an update for a query
 * with optional parameters.
 */
package com.dorrifen.banking.android.commons.framework.model;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorrifen.banking.android.commons.framework.presenter.Presenter;

public interface ViewModel {
    void setPresenter(int requestId, Presenter presenter);
    interface QueryEnum { }
    void onStartModelUpdate(int requestId, QueryEnum queryId, @Nullable Bundle parameters);
    }
