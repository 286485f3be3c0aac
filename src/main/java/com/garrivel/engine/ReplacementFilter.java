/*
 * Applies each literal replacement pair in array order, so later pairs also see text that earlier
 * ones produced.
 */
package com.garrivel.engine;

final class ReplacementFilter implements StringFilter {
  private String[][] replacements;

  ReplacementFilter(String[][] pairs) {
    replacements = pairs;
  }

  @Override public final String filter(String s) {
    for (String[] strings : replacements) {
      s = s.replace(strings[0], strings[1]);
    }
    return s;
  }
}
