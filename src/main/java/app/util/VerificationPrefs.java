package app.util;

import android.content.Context;

/**
 * Keeps the "verification" flag the login replies carry (1 = the account's e-mail is verified) in
 * the shared "sestyc" preferences. EmailVerificationChecker reads it back.
 */
public class VerificationPrefs {
    /**
     * Shared with EmailVerificationChecker.
     */
    public static final String KEY_VERIFICATION = "verification";

    private final Context context;

    /**
     * The preferences are opened on each call, not here: some screens build this as a field, before
     * their context is attached.
     */
    public VerificationPrefs(Context context) {
        this.context = context;
    }

    public void markVerified(int verification) {
        AppPreferences.sharedPreferences(context).edit()
                .putInt(KEY_VERIFICATION, verification)
                .apply();
    }
}
