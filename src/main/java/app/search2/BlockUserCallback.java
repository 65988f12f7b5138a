/*
 * Reports the outcome of a block request with a toast naming the user as @username. The fragment
 * and name come from the BlockConfirmListener that sent the request.
 */
package app.search2;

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
        // Any successful reply counts as blocked, and the body is not read. The toast is skipped
        // when the fragment is no longer added.
        if (!confirmListener.handler.fragment.isAdded()) return;
        CustomToast2.showToast(
                confirmListener.handler.fragment.getContext(),
                confirmListener.handler.fragment.getString(R.string.blocked) + " @" + confirmListener.username
        );
    }

    @Override
    public void onError(Context context, VolleyError error) {
        if (!confirmListener.handler.fragment.isAdded()) return;
        CustomToast2.showToast(
                confirmListener.handler.fragment.getContext(),
                confirmListener.handler.fragment.getString(R.string.failed_to_block) + " @" + confirmListener.username
        );
    }
}
