/*
 * Defines the provider's root content URI, shared by whole-data-set notifications.
 */
package com.norveza.provider;

import android.net.Uri;

public final class SavedItemsContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.norveza.saveditems");

}
