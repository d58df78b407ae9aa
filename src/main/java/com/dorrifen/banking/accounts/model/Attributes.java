/*
 * String-to-string map for named attributes: getAttribute returns null for an absent name, and
 * setAttribute overwrites an existing entry with the same name.
 */
package com.dorrifen.banking.accounts.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;

public class Attributes extends HashMap<String, String> {
	
	public String getAttribute(String attribute) {
		return get(attribute);
	}
	
	@JsonAnySetter
    public void setAttribute(String attribute, String value) {
		put(attribute, value);
    }
}
