/*
 * Shares a link to Facebook through the SDK share dialog and reports the outcome to an optional
 * listener. It also builds localized invitation texts and the user's profile URL from stored
 * preferences. The host activity must pass its results into onActivityResult so the shared
 * callbackManager can deliver the dialog's outcome to the callback registered in shareLink. On
 * success, analytics record the source, the destination and the URL saved by the latest shareLink
 * call.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookException;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;

public class FacebookShareHelper {

    /**
     * Receives the outcome of shareLink; onShared gets the fixed pair set in shareLink's success
     * callback, not real activity result values.
     */
    public interface ShareListener {
        void onCancel();
        void onShared(int resultCode, int requestCode);
        void onError(String error);
    }

    private final Activity activity;
    private final UserPrefs profile;
    private final String source;
    private final String destination;
    /**
     * Created once per helper; dialog results reach the callback only through this instance's
     * onActivityResult.
     */
    private final CallbackManager callbackManager;
    private ShareListener listener;
    /**
     * Empty until shareLink runs, then holds the URL of the latest share attempt for
     * sendShareAnalytics.
     */
    private String shareUrl = "";

    public FacebookShareHelper(Activity activity, String source, String destination) {
        this.activity = activity;
        this.profile = new UserPrefs(activity);
        this.source = source;
        this.destination = destination;
        this.callbackManager = CallbackManager.Factory.create();
    }

    public static FacebookShareHelper create(Activity activity, String source, String destination) {
        return new FacebookShareHelper(activity, source, destination);
    }

    /**
     * A null context gives a generic download text with the home link; otherwise LocaleUtils picks
     * Indonesian or English and the stored user name is appended to the profile path.
     */
    public static String getShareTextWithLink(Context context) {
        if (context == null) {
            return "Download Pictora Now https://pictora.example";
        }
        UserPrefs profile = new UserPrefs(context);
        if (LocaleUtils.isIndonesian(context)) {
            return "Hey! Aku sekarang ada di Pictora loh. Yuk ikuti aku di Pictora https://pictora.example/user/" + profile.getUserName();
        } else {
            return "Hey! I'm using Pictora. Follow me on Pictora https://pictora.example/user/" + profile.getUserName();
        }
    }

    /**
     * Same language choice as getShareTextWithLink but without the link, for callers that attach
     * the URL separately, for example through getProfileUrl.
     */
    public static String getShareText(Context context) {
        if (context == null) {
            return "Download Pictora Now https://pictora.example";
        }
        if (LocaleUtils.isIndonesian(context)) {
            return "Hey! Aku sekarang ada di Pictora loh. Yuk ikuti aku di Pictora";
        } else {
            return "Hey! I'm using Pictora. Follow me on Pictora";
        }
    }

    /**
     * Falls back to the site root when there is no context to read the stored user name from.
     */
    public static String getProfileUrl(Context context) {
        if (context == null) {
            return "https://pictora.example";
        }
        UserPrefs profile = new UserPrefs(context);
        return "https://pictora.example/user/" + profile.getUserName();
    }

    private void notifyCancel() {
        if (listener != null) listener.onCancel();
    }

    private void notifyError(String message) {
        if (listener != null) listener.onError(message);
    }

    private void notifySuccess(int resultCode, int requestCode) {
        if (listener != null) listener.onShared(resultCode, requestCode);
        // Analytics are sent on every success even when no listener is set, and never on cancel or
        // error.
        sendShareAnalytics();
    }

    private void sendShareAnalytics() {
        JsonRequestBuilder.create(activity)
                .setUrl("https://vendra.example/vendra/apis/analytics/track_share_android.php")
                .addParam("share_source", source)
                .addParam("share_destination", destination)
                .addParam("share_url", shareUrl)
                .send();
    }

    /**
     * Static form of sendShareAnalytics for callers without a helper instance, taking the URL
     * directly instead of the saved shareUrl.
     */
    public static void logShare(Context context, String source, String destination, String url) {
        JsonRequestBuilder.create(context)
                .setUrl("https://vendra.example/vendra/apis/analytics/track_share_android.php")
                .addParam("share_source", source)
                .addParam("share_destination", destination)
                .addParam("share_url", url)
                .send();
    }

    /**
     * The host activity must call this from its own onActivityResult; without it the callback
     * registered in shareLink never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns this for chaining, as in create(...).setListener(l).shareLink(...); the notify
     * methods read the field when the callback fires, so a later call replaces the receiver.
     */
    public FacebookShareHelper setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void shareLink(String url, String quote, String hashtag) {
        try {
            // Saved before the dialog opens so that a later success reports this URL in analytics.
            this.shareUrl = url;
            FacebookDialogBase<com.facebook.share.model.ShareContent, Sharer.Result> shareDialog = new ShareDialog(activity);
            // Registered before show so the result routed through callbackManager reaches this
            // callback.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onError(FacebookException error) {
                    notifyError(error.toString());
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    notifySuccess(1001, 2001);
                }

                @Override
                public void onCancel() {
                    notifyCancel();
                }
            });

            // When the SDK reports that link content cannot be shown, nothing opens and the
            // listener gets an error instead.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtag).build())
                        .setQuote(quote)
                        .build();
                shareDialog.show(content);
            } else {
                notifyError("Cannot share link to Facebook");
            }
        } catch (ExceptionInInitializerError | Exception | NoClassDefFoundError ex) {
            ex.printStackTrace();
            notifyError("Cannot share link to Facebook");
        }
    }
}
