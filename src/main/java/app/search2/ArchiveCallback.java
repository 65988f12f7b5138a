/*
 * Handles the server reply to an archive request sent by MomentActionHandler. It parses the JSON
 * body. When "result" is 1 it shows a success toast and leaves the screen through the activity's
 * back handling. Otherwise, and on a parse error or a network error, it shows a failure toast.
 * Each callback first checks that the handler's fragment is still added, so nothing is shown or
 * navigated after it is detached.
 */
package app.search2;

import android.content.Context;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

class ArchiveCallback implements JsonRequestBuilder.ResponseListener {

    final MomentActionHandler handler;

    ArchiveCallback(MomentActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Context context, String response) {
        // A reply can arrive after the fragment was removed, when getString and requireActivity
        // would throw, so the reply is dropped.
        if (!handler.fragment.isAdded()) return;
        try{
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.getInt("result");
            // Only 1 counts as success and any other integer falls to the failure toast; a missing
            // or non-integer "result" throws into the catch below.
            if (result == 1){
                CustomToast2.makeToast(
                        handler.fragment.getContext(),
                        handler.fragment.getString(R.string.moment_archive_success),
                        Toast.LENGTH_SHORT
                ).show();
                // After a successful archive the screen is left through the activity's back
                // handling.
                handler.fragment.requireActivity().onBackPressed();
            } else {
                CustomToast2.makeToast(
                        handler.fragment.getContext(),
                        handler.fragment.getString(R.string.moment_archive_failed),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } catch (JSONException e){
            e.printStackTrace();
            CustomToast2.makeToast(
                    handler.fragment.getContext(),
                    handler.fragment.getString(R.string.moment_archive_failed),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        // The same detach check as onSuccess; the VolleyError itself is not inspected.
        if (!handler.fragment.isAdded()) return;
        CustomToast2.makeToast(
                handler.fragment.getContext(),
                handler.fragment.getString(R.string.moment_archive_failed),
                Toast.LENGTH_SHORT
        ).show();
    }
}
