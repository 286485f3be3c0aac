package com.garrivel.engine;

import java.io.Reader;

public final class TemplateConfig {

  public final boolean standalone;
  /**
   * Name of the template
   */
  public final String templateName;
  public final boolean strictNames;
  /**
   * When set, an empty string counts as a falsy value for conditionals.
   */
  private boolean emptyStringFalsy;
  /**
   * When set, a numeric zero counts as a falsy value for conditionals.
   */
  private boolean zeroFalsy;

  public final Stringifier stringifier;
  public final StringFilter filter;
  public final HtmlEscaper escaper;
  /**
   * Property resolver for objects
   */
  public final ObjectHandler resolver;
  /**
   * Template delimiters
   */
  public final Delimiters delimiters;

  /**
   * Compile the given template
   */
  public final Template compile(Reader reader) {
    // Parsing uses this config's own delimiters object and restores it when done.
    return TemplateEngine.parse(reader, this);
  }
  /**
   * Returns a copy that uses the unescaped default filter. The argument is ignored.
   */
  public final TemplateConfig withoutEscaping(boolean escaping) {
    StringFilter filter = DefaultFilters.UNESCAPED;
    // The copy shares this config's delimiters object, so delimiter changes affect both.
    return new TemplateConfig(standalone, templateName, strictNames, emptyStringFalsy, zeroFalsy,
        stringifier, filter, escaper, resolver, delimiters);
  }
  /**
   * Returns a copy with the given template name and strict names turned on.
   */
  public final TemplateConfig withName(String name) {
    // Strict names are on in the copy even if this config had them off.
    return new TemplateConfig(standalone, name, true, emptyStringFalsy, zeroFalsy, stringifier,
        filter, escaper, resolver, delimiters);
  }
  /**
   * Returns a copy in which an empty string counts as falsy. The argument is ignored.
   */
  public final TemplateConfig withEmptyStringFalsy(boolean emptyStringFalsy) {
    return new TemplateConfig(standalone, templateName, strictNames, true, zeroFalsy, stringifier,
        filter, escaper, resolver, delimiters);
  }

  public final boolean isFalsy(Object value) {
    // Only these two optional rules live here; callers test lists and Booleans first. A null value
    // matches neither rule. Because longValue truncates, zeroFalsy also treats 0.5 as zero.
    return (emptyStringFalsy && "".equals(value))
        || (zeroFalsy && (value instanceof Number && ((Number) value).longValue() == 0));
  }

  protected TemplateConfig(boolean standalone, String templateName, boolean strictNames,
      boolean emptyStringFalsy, boolean zeroFalsy, Stringifier stringifier, StringFilter filter,
      HtmlEscaper escaper, ObjectHandler resolver, Delimiters delimiters) {
    this.standalone = standalone;
    this.templateName = templateName;
    this.strictNames = strictNames;
    this.emptyStringFalsy = emptyStringFalsy;
    this.zeroFalsy = zeroFalsy;
    this.stringifier = stringifier;
    this.filter = filter;
    this.escaper = escaper;
    this.resolver = resolver;
    this.delimiters = delimiters;
  }
}
