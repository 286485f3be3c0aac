/*
 * Declares no methods, only the two type parameters U and R.
 */
package com.norveza.webview;

public interface ResultMapper <U,R> {
}
