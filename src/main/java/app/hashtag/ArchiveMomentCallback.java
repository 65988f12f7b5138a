/*
 * Handles the server reply to a request to archive a moment. It parses the JSON body and shows a
 * short toast for success or failure. On success it also triggers back navigation on the
 * fragment's activity. Every context and string lookup goes through the fragment held by the
 * enclosing options handler.
 */
package app.hashtag;

import android.content.Context;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

class ArchiveMomentCallback implements JsonRequestBuilder.ResponseListener {

    final MomentOptionsHandler optionsHandler;

    ArchiveMomentCallback(MomentOptionsHandler optionsHandler) {
        this.optionsHandler = optionsHandler;
    }

    @Override
    public void onSuccess(Context context, String response) {
        // The reply can arrive after the fragment has detached, and requireContext would then
        // throw, so the callback exits without a toast.
        if (!optionsHandler.fragment.isAdded()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            int result = object.getInt("result");
            // Only a result of exactly 1 counts as success; any other integer, such as 0, shows
            // the failure toast.
            if (result == 1) {
                CustomToast2.makeToast(optionsHandler.fragment.requireContext(), optionsHandler.fragment.getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                optionsHandler.fragment.requireActivity().onBackPressed();
            } else {
                CustomToast2.makeToast(optionsHandler.fragment.requireContext(), optionsHandler.fragment.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException error) {
            // A body that is not JSON, or that lacks an integer result field, is reported to the
            // user as a failure.
            error.printStackTrace();
            CustomToast2.makeToast(optionsHandler.fragment.requireContext(), optionsHandler.fragment.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        if (!optionsHandler.fragment.isAdded()) {
            return;
        }
        CustomToast2.makeToast(optionsHandler.fragment.requireContext(), optionsHandler.fragment.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
    }

}
