/*
 * A node that loads and compiles the named template only on first render, caches it, and then
 * renders it with the caller's scope and writer.
 */
package com.garrivel.engine;

import java.io.Writer;

/**
 * Compiles its template on first render and reuses the compiled template afterwards.
 */
public final class LazyTemplate extends Node {
  private Template compiled;
  private TemplateConfig config;
  private String templateName;

  public LazyTemplate(final TemplateConfig config, final String templateName) {
    this.config = config;
    this.templateName = templateName;
  }

  @Override
  public final void render(Template template, Scope2 scope, Writer writer) {
    // compiled is assigned only after a successful compile, so a failed load is tried again on the
    // next render.
    if (compiled == null) {
      try {
        compiled = config.compile(config.escaper.openReader(templateName));
      } catch (Exception e) {
        // Runtime exceptions pass through unchanged, and checked ones are wrapped with the
        // template name.
        if (e instanceof RuntimeException) throw (RuntimeException) e;
        throw new android.support.v4.app.aa("Unable to load template: " + templateName, e);
      }
    }
    compiled.render(scope, writer);
  }
}
