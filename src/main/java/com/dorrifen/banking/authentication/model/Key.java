/*
 * A character-to-number pair read from JSON, where the property name supplies the character.
 */
package com.dorrifen.banking.authentication.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.dorrifen.banking.Tuple;

public class Key extends Tuple<Character, Integer> {

  public Key() {

  }

  public Key(Character key, Integer value) {
    super(key, value);
  }

  /**
   * Only the name's first character is kept, so an empty name throws
   * StringIndexOutOfBoundsException.
   */
  @JsonAnySetter
  public void set(String key, Integer value) {
    this.setFirst(key.charAt(0));
    this.setSecond(value);
  }

}
