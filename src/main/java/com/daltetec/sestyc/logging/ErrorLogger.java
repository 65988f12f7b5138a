package com.daltetec.sestyc.logging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records a failure the user met (e.g. "UPLOAD_POST_VIDEO" with what went wrong) in the log and
 * as a Firebase Analytics "app_error" event, the way app.push.AnalyticsEvents logs the successes.
 * Analytics keeps at most 100 characters of a parameter value, so the message is cut there.
 */
public class ErrorLogger {

    public static void log(Context context, String errorType, String message) {
        Log.e(errorType, message);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("error_type", errorType);
        bundle.putString("error_message", message.length() > 100 ? message.substring(0, 100) : message);

        firebaseAnalytics.logEvent("app_error", bundle);
    }
}
