package com.norveza;

import com.norveza.util.Sharing;

final class AppShareListener extends PackageShareListener {
    AppShareListener(InviteFriendsActivity activity) {
        super(activity, Sharing.getShareMessage(activity), null);
    }
}
