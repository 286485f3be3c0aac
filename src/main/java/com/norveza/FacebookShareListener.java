/*
 * A PackageShareListener fixed to one app's package; everything else is inherited.
 */
package com.norveza;

final class FacebookShareListener extends PackageShareListener {
    FacebookShareListener(InviteFriendsActivity activity, String message) {
        super(activity, message, "com.facebook.katana");
    }
}
