package com.dorrifen.banking.android.commons.contacts;

import android.os.AsyncTask;

import com.dorrifen.banking.commons.contacts.Contacts;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidators;
import com.dorrifen.banking.commons.contacts.entity.Contact;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads contacts off the main thread and delivers them to a listener on the main thread.
 */
public class RetrieveContactListTask extends AsyncTask<Void, Void, List<Contact>> {

    /**
     * Callback to capture the loading of the contact list.
     */
    public interface OnContactListLoadedListener {
        void onListLoaded(final List<Contact> contacts);
    }

    /**
     * Start an async loading of the contact list. The received list of
     * {@link Contact}s is passed to the provided {@link OnContactListLoadedListener}
     *
     * @param listener receives the loaded list
     */
    public static void startLoadingContactList(final OnContactListLoadedListener listener) {
        // A new task is built per call because an AsyncTask instance can execute only once.
        RetrieveContactListTask loadContactListTask = new RetrieveContactListTask(listener);
        loadContactListTask.execute();
    }

    /**
     * Held weakly so a pending load does not keep the listener alive. If it has been collected,
     * the result is dropped.
     */
    private WeakReference<OnContactListLoadedListener> listenerWeakReference;

    public RetrieveContactListTask(OnContactListLoadedListener listener) {
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    protected List<Contact> doInBackground(Void... params) {
        return (List<Contact>) Contacts.getContacts(PhoneNumberValidators.getPhoneNumberValidator());
    }

    @Override
    protected void onPostExecute(List<Contact> contacts) {
        // No callback happens once the listener has been collected.
        final OnContactListLoadedListener listener = listenerWeakReference.get();
        if (listener != null) {
            listener.onListLoaded(contacts);
        }
    }
}
