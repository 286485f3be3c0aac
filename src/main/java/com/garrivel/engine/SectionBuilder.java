/*
 * Parse state that collects the nodes between a section open tag and its close tag. On a matching
 * close it wraps them in a Section added to the enclosing state and returns that state.
 */
package com.garrivel.engine;

final class SectionBuilder extends ParseState {
  private String sectionName;
  private int lineNumber;
  private ParseState parent;

  SectionBuilder(ParseState parent, TemplateConfig config, String sectionName, int lineNumber,
      ParseState sectionParent) {
    super(config);
    this.sectionName = sectionName;
    this.lineNumber = lineNumber;
    this.parent = sectionParent;
  }

  @Override public final boolean isComplete() {
    return nodes.isEmpty() || super.isComplete();
  }

  @Override public final Node[] getChildren() {
    // Reaching this means input ended before the close tag, so the error gives the section name
    // and its opening line.
    throw new android.support.v4.app.aa("Section missing close tag '" + sectionName + "'", lineNumber);
  }

  @Override protected final ParseState closeSection(String sectionName, int tagNumber) {
    requireSameName(this.sectionName, sectionName, tagNumber);
    parent.nodes.add(new Section(config, sectionName, super.getChildren(), lineNumber));
    return parent;
  }
}
