/*
 * Maps one string to another. ReplacementFilter implements it with literal substitutions.
 */
package com.garrivel.engine;

public interface StringFilter {
  String filter(String value);
}
