/*
 * Single no-argument callback, run by calling execute.
 */
package com.norveza;

public interface SimpleCallback {
    public void execute();
}
