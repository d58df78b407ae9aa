/*
 * Keeps preferences in memory as UTF-8 bytes under each key's name, writing every typed value as
 * its toString text and parsing that text back on read. Every getter reads through getString,
 * which returns an empty string for an absent key, so stored empty text and a missing key behave
 * alike. Dates are written and read with the same RFC 1123 pattern. Transactions write straight
 * through to this provider.
 */
package com.dorrifen.banking.commons.preferences;

import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.store.Key;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory provider of preferences stored in-memory.
 */
public class DefaultPreferencesProvider implements PreferencesProvider {

    private static final String CHARSET = "UTF-8";

    private static final String EMPTY_STRING = "";

    private static final String RFC_1123_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private static final String TAG = DefaultPreferencesProvider.class.getSimpleName();

    /**
     * A ConcurrentHashMap rejects null values, so every put must receive non-null bytes.
     */
    private Map<String, byte[]> map;

    /**
     * Creates a store instance backed by a ConcurrentHashMap<String, byte[]>.
     */
    public DefaultPreferencesProvider() {
        map = new ConcurrentHashMap<String, byte[]>();
    }

    @Override
    public boolean getValue( final Key key, final boolean defaultValue ) {
        boolean result = defaultValue;

        // Boolean.parseBoolean is true only for "true" in any case; stored text such as "yes"
        // yields false, not the default.
        if( !getString( key ).isEmpty() ) {
            result = Boolean.parseBoolean( getString( key ) );
        }

        return result;
    }

    @Override
    public boolean setValue( final Key key, final boolean value ) {
        map.put( key.getName(), getBytes( value ) );
        return true;
    }

    @Override
    public int getValue( final Key key, final int defaultValue ) {
        int result = defaultValue;

        try {
            // An absent key gives "", which throws NumberFormatException, so the default is
            // returned; "12abc" falls back the same way.
            result = Integer.parseInt( getString( key ) );
        } catch( NumberFormatException ignore ) {}

        return result;
    }

    @Override
    public boolean setValue( final Key key, final int value ) {
        map.put( key.getName(), getBytes( value ) );
        return true;
    }

    @Override
    public long getValue( final Key key, final long defaultValue ) {
        long result = defaultValue;

        try {
            result = Long.parseLong( getString( key ) );
        } catch( NumberFormatException ignore ) {}

        return result;
    }

    @Override
    public boolean setValue( final Key key, final long value ) {
        map.put( key.getName(), getBytes( value ) );
        return true;
    }

    @Override
    public String getValue( final Key key ) {
        String result = getString( key );

        // A stored empty string and a missing key both come back as null.
        if( result.isEmpty() ) {
            result = null;
        }

        return result;
    }

    @Override
    public String getValue( final Key key, final String defaultValue ) {
        String result = defaultValue;

        if( !getString( key ).isEmpty() ) {
            result = getString( key );
        }

        return result;
    }

    @Override
    public boolean setValue( final Key key, final String value ) {
        // getBytes returns null for a null value, so a null string leaves any earlier entry in
        // place instead of clearing it.
        if( getBytes( value ) != null ) {
            map.put( key.getName(), getBytes( value ) );
        }
        return true;
    }

    @Override
    public Date getValue( final Key key, final Date defaultDate ) {
        // RFC 1123 date format
        DateFormat format = new SimpleDateFormat( RFC_1123_DATE_FORMAT );

        Date result = defaultDate;

        try {
            // A missing key parses "" and fails, so a warning is logged and the default is
            // returned.
            result = format.parse( getString( key ) );
        } catch( ParseException ex ) {
            Log.warn( TAG, "Failed to parse date parameter", ex );
        }

        return result;
    }

    @Override
    public boolean setValue( final Key key, final Date value ) {
        if( value != null ) {
            // RFC 1123 date format
            DateFormat format = new SimpleDateFormat( RFC_1123_DATE_FORMAT );

            map.put( key.getName(), getBytes( format.format( value ) ) );
        }
        return true;
    }

    @Override
    public boolean containsKey( final Key key ) {
        return map.containsKey( key.getName() );
    }

    @Override
    public boolean clearValue( final Key key ) {
        map.remove( key.getName() );
        return true;
    }

    @Override
    public void clearAll( final String store ) {
        // The store name is not used; every key in this provider is removed.
        map.clear();
    }

    @Override
    public Transaction transaction() {
        // Each put and remove on the returned transaction takes effect at once.
        return new PassBackTransaction( this );
    }

    private String getString( final Key key ) {
        String result = EMPTY_STRING;

        byte[] bytes = map.get( key.getName() );
        if( bytes != null ) {
            try {
                result = new String( bytes, CHARSET );
            } catch( UnsupportedEncodingException ex ) {
                Log.warn( TAG, "Unsupported Encoding: " + CHARSET, ex );
            }
        }

        return result;
    }

    /**
     * Converts through toString, so true becomes "true" and 42 becomes "42"; null in gives null
     * out.
     */
    private static byte[] getBytes( final Object value ) {
        byte[] result = null;

        if( value != null ) {
            try {
                result = value.toString().getBytes( CHARSET );
            } catch( UnsupportedEncodingException ex ) {
                Log.warn( TAG, "Unsupported Encoding: " + CHARSET, ex );
            }
        }
        return result;
    }
}
