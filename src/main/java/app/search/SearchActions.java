/*
 * Carries out the actions picked in a post's options dialog on the search screen: download, block,
 * share, archive and delete. Each action either opens another dialog or sheet, or sends a request.
 * It hands itself to the listeners it creates so their callbacks can reach the fragment. A new
 * instance is built for each options dialog and holds nothing but the fragment.
 */
package app.search;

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

class SearchActions implements PostOptionsDialog.PostActionListener {
    final SearchFragment fragment;

    SearchActions(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Callback given to the share sheet; it opens the download sheet for the type string the share
     * sheet passes back.
     */
    private void showOptions(String type) {
        DownloadContentSheet sheet = DownloadContentSheet.newInstance(type);
        sheet.showSafely(fragment.getChildFragmentManager());
    }


    @Override
    public void onDownload(String mediaUrl) {
        DownloadContentSheet sheet = DownloadContentSheet.newInstance(mediaUrl);
        sheet.showSafely(fragment.getChildFragmentManager());
    }

    @Override
    public void onBlockUser(String userId, String userName) {
        String title = fragment.getString(R.string.other_profile_option_block) + " " + userName;
        String description = fragment.getString(R.string.user_block_dialog_description);

        // The confirmation listener captures both the id and the name, so the request and the
        // later toast refer to the same user.
        ConfirmationDialog dialog = new ConfirmationDialog(
            fragment.getActivity(),
                title,
                description,
                new BlockConfirmListener(this, userId, userName)
        );
        // The window background is made transparent before showing. If the dialog has no window it
        // is never shown, and the block request can never be sent.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onShareMoment(String momentId, String userId, String displayName, String displayPicture, String picture) {
        // The post data carries type 101 along with the moment's owner, name, pictures and id. The
        // sheet goes on the parent fragment manager, not the child manager used for download
        // sheets.
        SharePostSheet shareMoment = new SharePostSheet(
            fragment.getActivity(),
                SelectChatActivity.PostData.create()
                        .setUserId(userId)
                        .setDisplayName(displayName)
                        .setDisplayPicture(displayPicture)
                        .setId(momentId)
                        .setPicture(picture)
                        .setType(101),
            this::showOptions
        );
        shareMoment.show(fragment.getParentFragmentManager(), shareMoment.getTag());
    }

    @Override
    public void onArchivePost(String momentId) {
        // The reply goes to ArchiveResponseListener, which closes the screen on success and
        // otherwise shows a failure toast.
        JsonRequestBuilder.create(fragment.getContext())
            .setUrl("https://backend.example/app/apis/android/moments/archive_moment_script.php")
            .addParam("post_id", momentId)
            .setListener(new ArchiveResponseListener(this))
            .send();
    }

    @Override
    public void onDeletePost(String momentId) {
        // requireActivity throws if the fragment is detached, whereas the other dialogs here use
        // getActivity.
        DeletePostDialog dialog = new DeletePostDialog(fragment.requireActivity(), momentId);
        if (dialog.getWindow() != null) {
            dialog.show();
        }
        // The button listener is attached after show. Confirming refreshes the activity, and
        // cancelling dismisses this dialog.
        dialog.setOnDialogButtonPressedListener(new SheetDialogListener(this, dialog));
    }
}
