/*
 * Turns any value into text with String.valueOf, which gives "null" for null.
 */
package com.garrivel.engine;

public class Stringifier {
  public String stringify(Object value) {
    return String.valueOf(value);
  }

  Stringifier() {}
}
