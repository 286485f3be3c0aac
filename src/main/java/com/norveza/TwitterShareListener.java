/*
 * Share button bound to one fixed package; all behavior comes from PackageShareListener.
 */
package com.norveza;

final class TwitterShareListener extends PackageShareListener {
    TwitterShareListener(InviteFriendsActivity activity, String message) {
        super(activity, message, "com.twitter.android");
    }
}
