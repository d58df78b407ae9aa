package com.dorrifen.banking.authentication.model;

import java.util.ArrayList;

/**
 * The gatekeeper's "operations" array, in the order sent.
 */
public class Operations extends ArrayList<Operation> {

}
