/*
 * Parse state that collects the nodes between an inverted-section open tag and its close tag. On a
 * matching close it wraps them in an InvertedSection added to the enclosing state and hands
 * parsing back to that state.
 */
package com.garrivel.engine;

final class InvertedSectionBuilder extends ParseState {
  private String sectionName;
  private int lineNumber;
  private ParseState parent;

  InvertedSectionBuilder(ParseState parent, TemplateConfig config, String sectionName,
      int lineNumber, ParseState invertedSectionParent) {
    super(config);
    this.sectionName = sectionName;
    this.lineNumber = lineNumber;
    // The state that receives the finished section is invertedSectionParent, the last argument.
    this.parent = invertedSectionParent;
  }

  @Override public final boolean isComplete() {
    return nodes.isEmpty() || super.isComplete();
  }

  @Override public final Node[] getChildren() {
    // Being asked for children here means input ended before the close tag, so the error names the
    // section and its opening line.
    throw new android.support.v4.app.aa("Inverted section missing close tag '" + sectionName + "'", lineNumber);
  }

  @Override protected final ParseState closeSection(String sectionName, int tagNumber) {
    requireSameName(this.sectionName, sectionName, tagNumber);
    // super.getChildren gives the collected nodes without going through the override above that
    // rejects.
    parent.nodes.add(new InvertedSection(config, sectionName, super.getChildren(), lineNumber));
    return parent;
  }
}
