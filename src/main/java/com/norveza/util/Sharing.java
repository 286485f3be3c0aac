/*
 * Builds the invitation text from a fixed message and the referral code stored in the app's
 * private preferences.
 */
package com.norveza.util;

import android.content.Context;

/**
 * Text of an invitation to Norveza, built around the user's referral link.
 */
public final class Sharing {
    private Sharing() {
    }

    /**
     * The referral link is the one InviteFriendsActivity shows; without a stored referral_code
     * it ends at "/i/".
     */
    public static String getShareMessage(Context context) {
        // The code is read on every call, so a newly stored code shows up at once.
        String code = context.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE).getString("referral_code", "");
        return "Open links in floating bubbles with Norveza: http://invites.example/i/" + code;
    }
}
