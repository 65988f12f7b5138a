/*
 * Reports the outcome of a block request with a toast that ends in @username, after either a
 * blocked or a failed-to-block string. The fragment is reached through the confirming listener's
 * options handler.
 */
package app.hashtag;

import android.content.Context;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

class BlockUserCallback implements JsonRequestBuilder.ResponseListener {

    final BlockConfirmListener confirmListener;

    BlockUserCallback(BlockConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(Context context, String response) {
        // Skips the toast once the fragment is no longer added, because getString needs an
        // attached fragment and would throw.
        if (!confirmListener.optionsHandler.fragment.isAdded()) return;
        CustomToast2.showToast(confirmListener.optionsHandler.fragment.getContext(), confirmListener.optionsHandler.fragment.getString(R.string.blocked) + " @" + confirmListener.username);
    }

    @Override
    public void onError(Context context, VolleyError error) {
        if (!confirmListener.optionsHandler.fragment.isAdded()) return;
        CustomToast2.showToast(confirmListener.optionsHandler.fragment.getContext(), confirmListener.optionsHandler.fragment.getString(R.string.failed_to_block) + " @" + confirmListener.username);
    }
}
