/*
 * Reports the outcome of the block request with a toast built from localized text plus " @" and
 * the user name. It reaches the fragment through the confirm listener that created it, and skips
 * the toast once that fragment is detached.
 */
package app.search;

import android.content.Context;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

class BlockResponseListener implements JsonRequestBuilder.ResponseListener {

    final BlockConfirmListener confirmListener;


    BlockResponseListener(BlockConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(Context context, String response) {
        // Success is judged by the request reaching onSuccess. The response body is not read, so
        // any such reply shows the blocked message.
        if (!confirmListener.actions.fragment.isAdded()) return;
        String message = confirmListener.actions.fragment.getString(R.string.blocked) + " @" + confirmListener.userName;
        CustomToast2.showToast(confirmListener.actions.fragment.getContext(), message);
    }

    @Override
    public void onError(Context context, VolleyError error) {
        if (!confirmListener.actions.fragment.isAdded()) return;
        String message = confirmListener.actions.fragment.getString(R.string.failed_to_block) + " @" + confirmListener.userName;
        CustomToast2.showToast(confirmListener.actions.fragment.getContext(), message);
    }
}
