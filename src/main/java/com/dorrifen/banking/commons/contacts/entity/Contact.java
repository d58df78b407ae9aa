package com.dorrifen.banking.commons.contacts.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An address-book contact with the phone numbers kept for it.
 */
public class Contact {

    private String id;
    private String name;
    /**
     * Starts empty; providers add numbers to the returned list itself.
     */
    private final List<String> phones = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhones() {
        return phones;
    }

    @Override
    public String toString() {
        return name + " " + phones;
    }
}
