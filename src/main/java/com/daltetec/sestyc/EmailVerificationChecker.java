package com.daltetec.sestyc;

import android.content.Context;

import app.util.AppPreferences;
import app.util.VerificationPrefs;

/**
 * Answers from the flag the last login stored through VerificationPrefs, so a verified e-mail is
 * shown without asking the server again.
 */
public class EmailVerificationChecker {
    private final Context context;

    public EmailVerificationChecker(Context context) {
        this.context = context;
    }

    /**
     * Only 1 counts as verified; no stored flag reads as 0.
     */
    public boolean isEmailVerified() {
        return AppPreferences.sharedPreferences(context).getInt(VerificationPrefs.KEY_VERIFICATION, 0) == 1;
    }
}
