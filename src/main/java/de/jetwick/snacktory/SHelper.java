/*
 * Small static helpers for the snacktory package: choosing a page's address and treating blank
 * text as empty.
 */
package de.jetwick.snacktory;

/**
 * Helpers over extraction results.
 */
public final class SHelper {
    private SHelper() {
    }

    /**
     * The page's URL after redirects, else its canonical URL, else the URL that was asked for.
     */
    public static String extractResolvedUrl(JResult result) {
        if (!isEmpty(result.getResolvedUrl())) {
            return result.getResolvedUrl();
        }
        if (!isEmpty(result.getCanonicalUrl())) {
            return result.getCanonicalUrl();
        }
        return result.getOriginalUrl();
    }

    static boolean isEmpty(String value) {
        // Whitespace-only counts as empty, so a blank resolved or canonical URL is skipped.
        return value == null || value.trim().isEmpty();
    }
}
