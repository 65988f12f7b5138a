/*
 * Connects the cancel-sell confirmation sheet to the detail screen: confirming calls
 * NftDetailActivity.cancelSell(), and dismissing the sheet does nothing.
 */
package com.daltetec.sestyc.Activities.Nft;

import app.dialogs.ConfirmationSheet;

class CancelSellDialogListener implements ConfirmationSheet.ConfirmationListener {
    final NftDetailActivity detailActivity;

    CancelSellDialogListener(NftDetailActivity activity) {
        this.detailActivity = activity;
    }

    @Override
    public void onConfirmed() {
        detailActivity.cancelSell();
    }

    @Override
    public void onCanceled() {
    }
}
