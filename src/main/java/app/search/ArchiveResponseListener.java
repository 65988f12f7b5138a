/*
 * Handles the server's reply to a request that archives a post. A JSON reply whose "result" is 1
 * shows a success toast and then backs out of the screen. Any other result, unparsable JSON, or a
 * network error shows a failure toast instead. Both callbacks reach the fragment through the
 * shared SearchActions and return early once that fragment is detached, because getString and
 * requireActivity need an attached fragment.
 */
package app.search;

import android.content.Context;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

class ArchiveResponseListener implements JsonRequestBuilder.ResponseListener {
    final SearchActions actions;

    ArchiveResponseListener(SearchActions actions) {
        this.actions = actions;
    }

    @Override
    public void onSuccess(Context context, String response) {
        if (!actions.fragment.isAdded()) return;
        try {
            JSONObject object = new JSONObject(response);
            // getInt throws JSONException if "result" is missing or not numeric, and that lands in
            // the catch below. For example {"result":0} shows the failure toast without any
            // exception, while {} shows the same toast through the catch.
            if (object.getInt("result") == 1) {
                String message = actions.fragment.getString(R.string.moment_archive_success);
                CustomToast2.makeToast(actions.fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                // On success the screen is closed with a back action.
                actions.fragment.requireActivity().onBackPressed();
            } else {
                String message = actions.fragment.getString(R.string.moment_archive_failed);
                CustomToast2.makeToast(actions.fragment.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String message = actions.fragment.getString(R.string.moment_archive_failed);
            CustomToast2.makeToast(actions.fragment.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        if (!actions.fragment.isAdded()) return;
        String message = actions.fragment.getString(R.string.moment_archive_failed);
        CustomToast2.makeToast(actions.fragment.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
