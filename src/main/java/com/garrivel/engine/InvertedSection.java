/*
 * Renders its children only when the named value counts as empty: an iterator with no elements,
 * Boolean false, or a value the config's isFalsy accepts, such as an empty string or zero when
 * those options are on.
 */
package com.garrivel.engine;

import java.io.Writer;
import java.util.Iterator;

public final class InvertedSection extends TagBlock {
  private TemplateConfig config;

  public InvertedSection(TemplateConfig config, String name, Node[] children, int lineNumber) {
    super(name, children, lineNumber);
    this.config = config;
  }

  @Override
  public final void render(Template template, Scope2 scope, Writer writer) {
    Object value = template.getValue(scope, name, line);
    Iterator<?> iterator = config.resolver.getIterator(value);
    // A non-null iterator decides alone, so a non-empty list suppresses the children even if it
    // would also count as falsy.
    if (iterator != null) {
      if (!iterator.hasNext()) {
        renderChildren(template, scope, writer);
      }
    } else if (value instanceof Boolean) {
      if (!((Boolean) value)) {
        renderChildren(template, scope, writer);
      }
    } else if (config.isFalsy(value)) {
      renderChildren(template, scope, writer);
    }
  }
}
