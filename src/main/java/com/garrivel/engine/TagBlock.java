/*
 * Base for tag nodes that own child nodes and render them in array order with the same template,
 * scope and writer.
 */
package com.garrivel.engine;

import java.io.Writer;

public abstract class TagBlock extends TagNode {
  protected final Node[] children;

  protected TagBlock(String name, Node[] children, int lineNumber) {
    super(name, lineNumber);
    this.children = children;
  }

  protected final void renderChildren(Template template, Scope2 scope, Writer writer) {
    Node[] children = this.children;
    for (Node child : children) {
      child.render(template, scope, writer);
    }
  }
}
