/*
 * Sends named analytics events to Firebase Analytics. Every method follows the same steps: it
 * fetches the shared FirebaseAnalytics instance for the given context, puts its string arguments
 * into a Bundle under fixed parameter keys, and logs that Bundle under a fixed event name. The
 * methods keep no state, so they can be called in any order.
 */
package app.push;

import android.content.Context;
import android.os.Bundle;

import app.util.UserPrefs;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {

    /**
     * Logs "app_opened" with the caller's user id. The same "user_id" key is also used by the
     * follow, ad impression and lucky spin events, so reports can group all of them by that key.
     */
    public static void logAppOpened(Context context, String userId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);

        firebaseAnalytics.logEvent("app_opened", bundle);

    }

    /**
     * The registration type string is passed through unchanged as the "register_type" parameter.
     */
    public static void logSignUp(Context context, String registerType) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("register_type", registerType);

        firebaseAnalytics.logEvent("sign_up", bundle);

    }

    public static void logLogin(Context context, String method) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("method", method);

        firebaseAnalytics.logEvent("login", bundle);
    }

    public static void logContentUploaded(Context context, String contentType) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);

        firebaseAnalytics.logEvent("content_uploaded", bundle);
    }

    public static void logJalrerixContentViewed(Context context, String postId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("post_id", postId);

        firebaseAnalytics.logEvent("jalrerix_content_viewed", bundle);
    }

    /**
     * Apart from the post like, this is the only event with two parameters: the host id and the
     * client id go under separate keys of one Bundle.
     */
    public static void logCallMeCalling(Context context, String hostId, String clientId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("host_id", hostId);
        bundle.putString("client_id", clientId);

        firebaseAnalytics.logEvent("call_me_calling", bundle);
    }

    public static void logMessageSent(Context context, String messageType) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("message_type", messageType);

        firebaseAnalytics.logEvent("message_sent", bundle);
    }

    public static void logActionFollow(Context context, String userId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        firebaseAnalytics.logEvent("action_follow", bundle);
    }

    /**
     * Records the liked post id together with its type in one event.
     */
    public static void logPostLike(Context context, String likedPostId, String postType) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("liked_post_id", likedPostId);
        bundle.putString("post_type", postType);

        firebaseAnalytics.logEvent("post_like", bundle);
    }

    /**
     * Takes no id argument. The user id is read from stored preferences through UserPrefs at call
     * time, so the event carries whatever id is stored at that moment.
     */
    public static void logWoiloAdImpression(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", UserPrefs.getStoredUserId(context));

        firebaseAnalytics.logEvent("woilo_ad_impression", bundle);
    }

    /**
     * Same shape as logAppOpened, but logged under the "lucky_spin_claim" event name.
     */
    public static void logLuckySpinClaim(Context context, String userId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);

        firebaseAnalytics.logEvent("lucky_spin_claim", bundle);
    }
}
