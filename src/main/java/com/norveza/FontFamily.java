/*
 * Font choices for the reader; toString yields the stored font name, "serif" or "Clear Sans",
 * rather than the constant's name.
 */
package com.norveza;

// Store valid font families
public enum FontFamily
{
    SERIF("serif"),
    SANS_SERIF("Clear Sans");

    private final String fontName;

    private FontFamily(String fontName)
    {
        this.fontName = fontName;
    }

    @Override
    public final String toString()
    {
        return this.fontName;
    }
}
