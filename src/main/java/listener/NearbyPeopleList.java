package listener;

/**
 * Told by ResetPasswordDeliveredActivity how the password-reset e-mail request ended. The screen
 * that opened it (forgot password, change password) shows the matching result dialog.
 */
public interface NearbyPeopleList {
    /**
     * The server sent the reset e-mail.
     */
    void onPasswordResetSent();

    /**
     * The server refused, answered something unreadable, or could not be reached.
     */
    void onPasswordResetFailed();
}
