/*
 * The constructor takes an ArticleSaveTask but keeps no reference or state.
 */
package com.norveza.article;

final class ArticleSaveCallback {
    ArticleSaveCallback(ArticleSaveTask task) {

    }
}
