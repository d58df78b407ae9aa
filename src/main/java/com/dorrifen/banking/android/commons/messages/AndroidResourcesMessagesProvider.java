/*
 * Resolves message symbols to localized text from the Application's string resources, formatting
 * in any arguments given.
 */
package com.dorrifen.banking.android.commons.messages;

import android.app.Application;

import com.dorrifen.banking.commons.messages.MessagesProvider;

@SuppressWarnings("unused")
public class AndroidResourcesMessagesProvider implements MessagesProvider {

    private static final String TAG = AndroidResourcesMessagesProvider.class.getSimpleName();

    private Application context;

    public AndroidResourcesMessagesProvider(Application context) {
        this.context = context;
    }

    @Override
    public String getMessage(Object symbol) {
        // Passes an array holding one null element, so the resource is formatted with a single
        // null argument rather than with none.
        return getMessage(symbol, new Object[]{ null });
    }

    // symbol is an Android string resource id
    @Override
    public String getMessage(Object symbol, Object... arguments) {
        // The cast unboxes an Integer, so a symbol of any other type throws ClassCastException.
        return context.getString((int)symbol, arguments);
    }
}
