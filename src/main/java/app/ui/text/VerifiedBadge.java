/*
 * Shows or hides a badge view according to whether a username is verified, caching only positive
 * answers in shared preferences under "verified_badge_" plus the username. check() consults that
 * cache first and shows the badge at once on a hit. Otherwise it sends a JSON request and treats
 * an integer "result" of 1 as verified. The optional listener gets the outcome on every path, and
 * context is set to null when each path finishes.
 */
package app.ui.text;

import android.content.Context;
import android.view.View;

import app.links.ApiLinks;
import app.util.AppPreferences;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedBadge {

    private final View badge;
    private final String username;
    private Context context;
    private ResultListener listener;


    public VerifiedBadge(Context context, String username, View badge) {
        this.context = context;
        this.username = username;
        this.badge = badge;
    }

    public static VerifiedBadge create(Context context, String username, View badge) {
        return new VerifiedBadge(context, username, badge);
    }



    private boolean isVerified() {
        // Defaults to false, so an unknown username always triggers a network request.
        return AppPreferences.sharedPreferences(context).getBoolean("verified_badge_" + username, false);
    }

    private void markVerified() {
        AppPreferences.sharedPreferences(context).edit().putBoolean("verified_badge_" + username, true).apply();
    }

    public void check() {
        if (isVerified()) {
            badge.setVisibility(View.VISIBLE);
            if (listener != null) {
                // isVerified() is read again here and is true, since this branch runs only on a
                // cache hit.
                listener.onResult(isVerified());
            }
            context = null;
        } else {
            JsonRequestBuilder.create(context)
                    .setUrl(ApiLinks.userVerifiedUrl(username))
                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only a positive answer is cached; any other result is asked
                                // again on the next check.
                                if (object.getInt("result") == 1) {
                                    markVerified();
                                }
                                badge.setVisibility(object.getInt("result") == 1 ? View.VISIBLE : View.GONE);
                                if (listener != null) {
                                    listener.onResult(object.getInt("result") == 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                badge.setVisibility(View.GONE);
                                if (listener != null) {
                                    listener.onResult(false);
                                }
                            }
                            VerifiedBadge.this.context = null;
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // A request failure hides the badge and reports false.
                            badge.setVisibility(View.GONE);
                            VerifiedBadge.this.context = null;
                            if (listener != null) {
                                listener.onResult(false);
                            }
                        }
                    })
                    .send();
        }
    }

    /**
     * Must be called before check, because the cached path reports synchronously inside check.
     */
    public VerifiedBadge setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ResultListener {
        void onResult(boolean result);
    }
}
