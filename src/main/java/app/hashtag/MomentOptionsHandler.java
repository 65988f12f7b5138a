/*
 * Acts on the choices made in a post's options dialog for a moment shown in a hashtag moments
 * fragment. Each action either opens a sheet or dialog on that fragment, or sends a request whose
 * reply goes to a separate callback class. Those callbacks reach back to the fragment through this
 * handler's field. Blocking and deleting first pass through a dialog, whose listener object
 * carries this handler along.
 */
package app.hashtag;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import app.confirm.DeletePostDialog;
import app.dialog2.ConfirmationDialog;
import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;
import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;

import app.share.SharePostSheet;

class MomentOptionsHandler implements PostOptionsDialog.PostActionListener {

    /**
     * Shared with the callback and listener classes, which read it for context, strings, the
     * activity and fragment managers.
     */
    final HashtagMomentsFragment fragment;

    private void openProfileSheet(String userId) {
        DownloadContentSheet.newInstance(userId).showSafely(fragment.getChildFragmentManager());
    }

    MomentOptionsHandler(HashtagMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownload(String postId) {
        DownloadContentSheet.newInstance(postId).showSafely(fragment.getChildFragmentManager());
    }

    @Override
    public void onBlockUser(String userId, String username) {
        Dialog dialog = new ConfirmationDialog(fragment.getActivity(), fragment.getString(R.string.other_profile_option_block) + " " + username, fragment.getString(R.string.user_block_dialog_description), new BlockConfirmListener(this, userId, username));
        // The dialog is shown only when it has a window, after that window's background is made
        // transparent; otherwise nothing appears.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onShareMoment(String postId, String userIdParam, String displayNameParam, String displayPictureParam, String pictureParam) {
        // The post data is tagged with type 101 before sharing, and the sheet's callback receives
        // an id and opens a content sheet for it.
        SharePostSheet sharePostSheet = new SharePostSheet(fragment.getActivity(), SelectChatActivity.PostData.create().setUserId(userIdParam).setDisplayName(displayNameParam).setDisplayPicture(displayPictureParam).setId(postId).setPicture(pictureParam).setType(101), (id) -> openProfileSheet(id)
        );
        sharePostSheet.show(fragment.getParentFragmentManager(), sharePostSheet.getTag());
    }

    @Override
    public void onArchivePost(String postId) {
        JsonRequestBuilder.create(fragment.getContext())
                .setUrl("https://social-app.example/app/apis/android/moments/archive_moment_script.php")
                .addParam("post_id", postId)
                .setListener(new ArchiveMomentCallback(this))
                .send();
    }

    @Override
    public void onDeletePost(String postId) {
        DeletePostDialog deleteDialog = new DeletePostDialog(fragment.requireActivity(), postId);
        if (deleteDialog.getWindow() != null)
            deleteDialog.show();
        // The listener is attached after the show call, so it is set whether or not the dialog was
        // shown.
        deleteDialog.setOnDialogButtonPressedListener(new ReportDialogListener(this, deleteDialog));
    }
}
