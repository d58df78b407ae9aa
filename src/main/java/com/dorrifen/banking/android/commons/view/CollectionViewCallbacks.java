/*
 * Callbacks that a RecyclerView-based collection uses to create and bind view holders, with a
 * separate path for items, which carry a view type, and for headers.
 */
package com.dorrifen.banking.android.commons.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface CollectionViewCallbacks {

    RecyclerView.ViewHolder onCreateItemViewHolder(Context context, int type, ViewGroup parent);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(Context context, ViewGroup parent);

    void onBindItemView(Context context, RecyclerView.ViewHolder holder, int viewType, Object item);

    void onBindHeaderView(Context context, RecyclerView.ViewHolder holder, Object data);
}
