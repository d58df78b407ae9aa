/*
 * Forwards every Transaction call unchanged to a wrapped transaction, so subclasses can override
 * only the calls they need to change.
 */
package com.dorrifen.banking.android.commons.preferences;

import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

/**
 * Transaction object for Android preferences.
 */
public class ProxyTransaction implements Transaction {

  private Transaction delegate;

  /**
   * Constructor.
   */
  public ProxyTransaction(final Transaction transaction) {
    delegate = transaction;
  }

  @Override
  public Transaction put(Key key, boolean value) {
    // Returns what the delegate returns, not this proxy, so chained calls carry on with the
    // delegate and skip any subclass override; overriding subclasses return this instead.
    return delegate.put(key, value);
  }

  @Override
  public Transaction put(Key key, int value) {
    return delegate.put(key, value);
  }

  @Override
  public Transaction put(Key key, long value) {
    return delegate.put(key, value);
  }

  @Override
  public Transaction put(Key key, String value) {
    return delegate.put(key, value);
  }

  @Override
  public Transaction put(Key key, Date value) {
    return delegate.put(key, value);
  }

  @Override
  public Transaction remove(Key key) {
    return delegate.remove(key);
  }

  @Override
  public boolean commit() {
    return delegate.commit();
  }

  @Override
  public void apply() {
    delegate.apply();
  }
}
