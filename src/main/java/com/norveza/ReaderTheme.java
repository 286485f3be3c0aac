/*
 * Color themes for the reader; toString gives a lowercase key such as "sepia" or "darkgrey" rather
 * than the constant's name.
 */
package com.norveza;

// Store valid color themes
public enum ReaderTheme
{
    LIGHT("light"),
    SEPIA("sepia"),
    DARK_GREY("darkgrey"),
    DARK("dark");

    private final String theme;

    private ReaderTheme(String theme)
    {
        this.theme = theme;
    }

    @Override
    public final String toString()
    {
        return this.theme;
    }
}
