/*
 * PackageShareListener with one fixed target package and no behavior of its own.
 */
package com.norveza;

final class WhatsAppShareListener extends PackageShareListener {
    WhatsAppShareListener(InviteFriendsActivity activity, String message) {
        super(activity, message, "com.whatsapp");
    }
}
