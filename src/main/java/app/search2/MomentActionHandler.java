/*
 * Carries out the actions picked in the post options dialog for a moment shown by
 * StatusSearchFragment. Blocking and deleting open dialogs whose listeners carry on the work.
 * Archiving sends a request that ArchiveCallback answers. Sharing and downloading open sheets on
 * the fragment's fragment managers. The fragment field is shared with those listener and callback
 * classes, which read it for a context, strings and the activity.
 */
package app.search2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import app.confirm.DeletePostDialog;
import app.dialog2.ConfirmationDialog;
import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;
import app.share.SharePostSheet;
import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;

class MomentActionHandler implements PostOptionsDialog.PostActionListener {

    final StatusSearchFragment fragment;

    MomentActionHandler(StatusSearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Used as the profile callback of the share sheet; it opens a DownloadContentSheet for the
     * given user id in the fragment's child fragment manager.
     */
    private void showUserProfile(String userId){
        DownloadContentSheet
                .newInstance(userId)
                .showSafely(fragment.getChildFragmentManager());
    }

    @Override
    public void onDownload(String picture) {
        DownloadContentSheet
                .newInstance(picture)
                .showSafely(fragment.getChildFragmentManager());
    }

    @Override
    public void onBlockUser(String userId, String username) {
        Dialog dialog = new ConfirmationDialog(
                fragment.getActivity(),
                fragment.getString(R.string.other_profile_option_block) + " " + username,
                fragment.getString(R.string.user_block_dialog_description),
                new BlockConfirmListener(MomentActionHandler.this, userId, username)
        );
        // The transparent background is applied to the window before showing; when the dialog has
        // no window it is neither styled nor shown.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onShareMoment(String momentId, String userId, String displayName, String displayPicture, String picture) {
        // The post data is built with type 101 and handed whole to the share sheet, with
        // showUserProfile as its profile callback.
        SharePostSheet sharePostSheet = new SharePostSheet(
                fragment.getActivity(),
                SelectChatActivity.PostData.create()
                        .setUserId(userId)
                        .setDisplayName(displayName)
                        .setDisplayPicture(displayPicture)
                        .setId(momentId)
                        .setPicture(picture)
                        .setType(101),
                this::showUserProfile
        );
        sharePostSheet.show(fragment.getParentFragmentManager(), sharePostSheet.getTag());
    }

    @Override
    public void onArchivePost(String momentId) {
        JsonRequestBuilder.create(fragment.getContext())
                .setUrl("https://api.app-backend.example/backend/apis/android/moments/archive_moment_script.php")
                .addParam("post_id", momentId)
                .setListener(new ArchiveCallback(MomentActionHandler.this))
                .send();
    }

    @Override
    public void onDeletePost(String momentId) {
        DeletePostDialog dialog = new DeletePostDialog(fragment.requireActivity(), momentId);
        // The dialog is shown only when it has a window; the button listener below is attached
        // either way.
        if (dialog.getWindow() != null){
            dialog.show();
        }
        dialog.setOnDialogButtonPressedListener(new DeletePostDialogListener(MomentActionHandler.this, dialog));
    }
}
