/*
 * Sends the onboarding action as the "action" parameter to a fixed logging endpoint through
 * JsonRequestBuilder; only OutOfMemoryError is caught.
 */
package app.util;

import android.content.Context;

public class PreUserLogger {
    public static void logPreUser(Context context, String onboardingAction) {
        try {
            JsonRequestBuilder.create(context)
                .setUrl("https://backend.example/apis/public/log_pre_user.php")
                .addParam("action", onboardingAction)
                .send();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
