package com.dorrifen.banking.commons.preferences;

import com.dorrifen.banking.commons.store.Key;

import java.util.Date;

/**
 * Simple implementation that just collectively passes back values to a wrapped provider.
 */
public class PassBackTransaction implements Transaction {

    /**
     * Each put and remove reaches this provider at once. Nothing is buffered, so nothing can be
     * rolled back.
     */
    private PreferencesProvider provider;

    /**
     * Creates an instance of the transaction.
     * 
     * @param provider The provider to pass values to.
     */
    public PassBackTransaction( final PreferencesProvider provider ) {
        this.provider = provider;
    }

    /**
     * The provider's return values are discarded; every put returns this transaction for chaining.
     */
    @Override
    public Transaction put( final Key key, final boolean value ) {
        provider.setValue( key, value );
        return this;
    }

    @Override
    public Transaction put( final Key key, final int value ) {
        provider.setValue( key, value );
        return this;
    }

    @Override
    public Transaction put( final Key key, final long value ) {
        provider.setValue( key, value );
        return this;
    }

    @Override
    public Transaction put( final Key key, final String value ) {
        provider.setValue( key, value );
        return this;
    }

    @Override
    public Transaction put( final Key key, final Date value ) {
        provider.setValue( key, value );
        return this;
    }

    @Override
    public Transaction remove( final Key key ) {
        provider.clearValue( key );
        return this;
    }

    /**
     * Always reports success, because every change was already applied by the put and remove
     * calls.
     */
    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
        // does nothing - the values were already passed to the provider
    }

}
