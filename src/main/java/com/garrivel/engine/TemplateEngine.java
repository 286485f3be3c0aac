/*
 * Builds default configurations and parses templates. parse snapshots the config's mutable
 * delimiters and puts them back in a finally block, so changes survive neither a finished nor a
 * failed parse.
 */
package com.garrivel.engine;

import java.io.Reader;

public final class TemplateEngine {

  private static HtmlEscaper defaultEscaper = new HtmlEscaper();
  private static Stringifier defaultStringifier = new Stringifier();

  public static TemplateConfig defaultConfig() {
    // Each call gets its own resolver and Delimiters, while all configs share the escaper and
    // stringifier.
    return new TemplateConfig(false, null, true, false, false, defaultStringifier, DefaultFilters.DEFAULT, defaultEscaper, new DefaultResolver(), new Delimiters());
  }

  protected static Template parse(Reader reader, TemplateConfig config) {
    // Parsing may change the delimiters; restore them afterwards.
    Delimiters defaultDelimeter = config.delimiters.copy();
    try {
      Parser parser = new Parser(config);
      ParseState builder = parser.parse(reader);
      return new Template(builder.getChildren(), config);
    } finally {
      config.delimiters.copyFrom(defaultDelimeter);
    }
  }

  /**
   * Puts the opening delimiter in front of sb: with "<%" the buffer "x" becomes "<%x", and a '\0'
   * second char is skipped.
   */
  protected static void prependDelimiter(StringBuilder sb, Delimiters delimiters) {
    sb.insert(0, delimiters.openFirst);
    if (delimiters.openSecond != 0) {
      sb.insert(1, delimiters.openSecond);
    }
  }
}
