/*
 * Handles the reply to the multi-delete request, reaching CallMeHistoryActivity through the
 * confirm listener's activity field. Any success callback counts as a completed delete: the body
 * is not read, the matching rows are removed locally, and the selection and delete mode are reset.
 * On error only a failure toast is shown, so the list and the selection stay as they were for
 * another try.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.CustomToast;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.CallMeHistory;
import com.daltetec.sestyc.R;

import java.util.Iterator;

class DeleteResponseListener implements JsonRequestBuilder.ResponseListener{
    final DeleteConfirmListener confirmListener;

    DeleteResponseListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Predicate for removeIf: true when the row's user id is among the selected ids.
     */
    private boolean isSelected(CallMeHistory history) {
        return confirmListener.activity.selectedIds.contains(history.getUserId());
    }

    @Override
    public void onSuccess(Context context, String response) {
        CustomToast.make(confirmListener.activity.getApplicationContext())
                .setMessage(confirmListener.activity.getString(R.string.success_delete_call_history))
                .setBackgroundColor(ContextCompat.getColor(confirmListener.activity.getApplicationContext(), R.color.custom_toast_background_success))
                .setTextColor(ContextCompat.getColor(confirmListener.activity.getApplicationContext(), R.color.custom_toast_font_success))
                .withDuration(Toast.LENGTH_LONG)
                .show();

        // removeIf is a Collection default method available from API 24 (N); older devices use the
        // iterator, whose remove avoids a ConcurrentModificationException. Both paths drop every
        // row whose user id is selected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            confirmListener.activity.historyItems.removeIf(this::isSelected);
        } else {
            Iterator<CallMeHistory> iterator = confirmListener.activity.historyItems.iterator();
            while (iterator.hasNext()) {
                CallMeHistory history = iterator.next();
                if (confirmListener.activity.selectedIds.contains(history.getUserId())) {
                    iterator.remove();
                }
            }
        }

        // Rows are removed before selectedIds is cleared, because both removal paths test against
        // it; updateDeleteButton then sees an empty selection and disables the button.
        confirmListener.activity.selectAllCheckBox.setChecked(false);
        confirmListener.activity.isAllSelected = false;
        confirmListener.activity.selectedIds.clear();
        confirmListener.activity.updateDeleteButton();
        confirmListener.activity.setDeleteMode(false);
        confirmListener.activity.historyAdapter.notifyDataSetChanged();
        confirmListener.activity.emptyContainer.setVisibility(confirmListener.activity.historyAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(Context context, VolleyError error) {
        CustomToast.make(confirmListener.activity.getApplicationContext())
                .setMessage(confirmListener.activity.getString(R.string.failed_delete_call_history))
                .setBackgroundColor(ContextCompat.getColor(confirmListener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(confirmListener.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                .withDuration(Toast.LENGTH_LONG)
                .setPaddingBottom(100)
                .show();
    }
}
