/*
 * Confirmation handler for kicking a member. On confirm it posts the group id and the member's id
 * to the kick endpoint and passes itself to KickMemberResponseListener, which reads memberId and
 * memberName from it. Cancelling sends nothing.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import app.dialogs.ConfirmationSheet;
import app.util.JsonRequestBuilder;

class KickMemberDialogListener implements ConfirmationSheet.ConfirmationListener {
    final MemberOptionsListener listener;
    final String memberId;
    final String memberName;

    KickMemberDialogListener(MemberOptionsListener listener, String memberId, String memberName) {
        this.listener = listener;
        this.memberId = memberId;
        this.memberName = memberName;
    }

    @Override
    public void onConfirmed() {
        // The group id is read from the activity when the user confirms, not when the sheet was
        // built.
        JsonRequestBuilder.create(listener.activity.getApplicationContext())
            .setUrl("https://api.chatapp.example/app/apis/android/group/kick_group_member.php")
            .addParam("group_id", listener.activity.groupId)
            .addParam("kicked_member_id", memberId)
            .setResponseListener(new KickMemberResponseListener(this))
            .send();
    }

    @Override
    public void onCanceled() {

    }
}
