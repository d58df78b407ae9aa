/*
 * A list type whose add stores each Key in an internal map keyed by the upper-cased character.
 * Lookups therefore ignore case, and a later key for the same letter replaces the earlier value.
 */
package com.dorrifen.banking.authentication.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Keys extends ArrayList<Key> {

  private Map<Character, Integer> map = new HashMap<Character, Integer>();

  /**
   * Returns null for a character that was never added.
   */
  public Integer getKey(Character character) {
    return map.get(Character.toUpperCase(character));
  }

  public Set<Character> getKeySet() {
    return map.keySet();
  }

  @Override
  public boolean add(Key key) {

    map.put(Character.toUpperCase(key.getFirst()), key.getSecond());

    return map.containsKey(Character.toUpperCase(key.getFirst()));
  }

  @Override
  public String toString() {
    return map.toString();
  }

}
