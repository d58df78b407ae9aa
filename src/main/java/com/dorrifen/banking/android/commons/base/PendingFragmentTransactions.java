/*
 * Holds fragment transactions whose commit was put off while the owning activity or fragment could
 * not change its fragment state, and commits them in the order they were added once it resumes.
 * Owners call add while their state is invalid, then call execute with their fragment manager,
 * which empties the queue afterwards.
 */
package com.dorrifen.banking.android.commons.base;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrifen.banking.commons.logging.Log;

import java.util.ArrayList;
import java.util.List;

class PendingFragmentTransactions {

    private static final String TAG = PendingFragmentTransactions.class.getSimpleName();

    private List<FragmentTransactionHolder> outstandingTransactions;

    public PendingFragmentTransactions() {
        this.outstandingTransactions = new ArrayList<>();
    }

    public void execute(FragmentManager supportFragmentManager) {
        for (FragmentTransactionHolder holder : outstandingTransactions) {
            Log.debug(TAG, "Queued fragment transaction was committed.");
            holder.fragmentTransaction.commit();
            // A flagged entry is run at once, so transactions committed after it in this loop see
            // its changes already applied.
            if (holder.executeImmediately) {
                supportFragmentManager.executePendingTransactions();
            }
        }
        outstandingTransactions.clear();
    }

    public void add(FragmentTransaction ft, boolean executeImmediately) {
        this.outstandingTransactions.add(new FragmentTransactionHolder(ft, executeImmediately));
    }

    private static class FragmentTransactionHolder {
        private final FragmentTransaction fragmentTransaction;
        private final boolean executeImmediately;

        FragmentTransactionHolder(FragmentTransaction fragmentTransaction, boolean executeImmediately) {
            this.fragmentTransaction = fragmentTransaction;
            this.executeImmediately = executeImmediately;
        }
    }
}
