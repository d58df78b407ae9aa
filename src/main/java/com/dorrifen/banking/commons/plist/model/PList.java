package com.dorrifen.banking.commons.plist.model;

/**
 * A parsed property list: its root value is a Map, List, String, Integer, Double, Boolean or Date
 * as the PListDefaultHandler builds it.
 */
public class PList {

    private Object root;

    public Object getRoot() {
        return root;
    }

    public void setRoot(final Object root) {
        this.root = root;
    }

}
