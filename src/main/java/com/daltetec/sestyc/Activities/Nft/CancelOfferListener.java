/*
 * Bridges the confirmation dialog to NftOfferActivity: confirming calls the activity's
 * cancelOffer, while dismissing the dialog does nothing.
 */
package com.daltetec.sestyc.Activities.Nft;

import app.dialogs.ConfirmationDialog;

class CancelOfferListener implements ConfirmationDialog.ConfirmationListener {
    final NftOfferActivity activity;

    CancelOfferListener(NftOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.cancelOffer();
    }

    @Override
    public void onCanceled() { }
}
