/*
 * Holds the opening and closing template delimiters as up to two chars each, where a second char
 * of '\0' marks a one-char delimiter. setDelimiters parses a new pair from text, and copy and
 * copyFrom let a caller snapshot all four chars and later restore them.
 */
package com.garrivel.engine;

public final class Delimiters {
  public char openFirst   = '{';
  public char closeFirst  = '}';
  public char openSecond  = '{';
  public char closeSecond = '}';

  protected Delimiters() {
  }

  /**
   * Customize the delimiters. The argument holds the opening and the closing delimiter separated
   * by a space, each one or two characters long.
   *
   * @return this
   */
  public final Delimiters setDelimiters(String delims) {
    // "<% %>" splits into ["<%", "%>"]. A doubled or leading space adds an empty part and gives
    // three parts, so it is rejected, while split drops a trailing space and such input is
    // accepted.
    String[] parts = delims.split(" ");
    if (parts.length != 2) {
      throw new android.support.v4.app.aa(invalidDelimiterMessage(delims));
    }

    switch (parts[0].length()) {
      case 1:
        openFirst  = parts[0].charAt(0);
        openSecond = '\0';
        break;
      case 2:
        openFirst  = parts[0].charAt(0);
        openSecond = parts[0].charAt(1);
        break;
      default:
        throw new android.support.v4.app.aa(invalidDelimiterMessage(delims));
    }

    // The opening pair is already stored by now, so a rejected closing part leaves new opening
    // chars in place.
    switch (parts[1].length()) {
      case 1:
        closeFirst  = parts[1].charAt(0);
        closeSecond = '\0';
        break;
      case 2:
        closeFirst  = parts[1].charAt(0);
        closeSecond = parts[1].charAt(1);
        break;
      default:
        throw new android.support.v4.app.aa(invalidDelimiterMessage(delims));
    }
    return this;
  }

  final Delimiters copy() {
    return new Delimiters().copyFrom(this);
  }

  final Delimiters copyFrom(Delimiters source) {
    this.openFirst   = source.openFirst;
    this.openSecond  = source.openSecond;
    this.closeFirst  = source.closeFirst;
    this.closeSecond = source.closeSecond;
    return this;
  }

  private static String invalidDelimiterMessage(String delims) {
    return "Invalid delimiter configuration '" + delims + "'. " +
        "Must be of the form {{=1 2=}} or {{=12 34=}} where 1, 2, 3 and 4 are delimiter chars.";
  }
}
