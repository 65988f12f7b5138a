/*
 * Handles the two actions of a tagged post's preview dialog for the fragment that created it:
 * opening the photo in the expanded view, or sharing it. Both paths dismiss the dialog, and a
 * download chosen in the share sheet opens from the fragment's child fragment manager.
 */
package app.profile2;

import android.content.Intent;

import com.daltetec.sestyc.Activities.Main.Profile.ProfilePostExpandedActivity;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import app.dialogs.DownloadContentSheet;
import app.share.SharePostSheet;

import app.dialog2.MediaPreviewDialog;

class TaggedPhotoListener implements MediaPreviewDialog.PhotoPreviewListener {
    private final ProfileTaggedFragment fragment;
    private final MediaPreviewDialog dialog;

    TaggedPhotoListener(ProfileTaggedFragment fragment, MediaPreviewDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * Opens the expanded view for the previewed photo with the photos tab title, the fragment's
     * profile id and the images-expanded endpoint address, turns off the transition animation,
     * then dismisses the dialog.
     */
    @Override public void onPhotoPreviewOpened(Moment photo) {
        try {
            Intent intent = new Intent(fragment.getContext(), ProfilePostExpandedActivity.class);
            intent.putExtra("initial_item", photo);
            intent.putExtra("title", fragment.requireContext().getString(R.string.profile_tab_photos));
            intent.putExtra("profile_user_id", fragment.profileUserId);
            intent.putExtra("api_url", "https://app.example/app/apis/android/profile/profile_post_images_expanded_script.php");
            fragment.requireContext().startActivity(intent);
            fragment.requireActivity().overridePendingTransition(0, 0);

            dialog.dismiss();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the preview first, then opens the share sheet with the photo's author and picture
     * data and showDownloadSheet as its callback.
     */
    @Override public void onPhotoPreviewAction(Moment photo) {
        dialog.dismiss();

        SharePostSheet sheet = new SharePostSheet(fragment.getActivity(), SelectChatActivity.PostData.create()
                .setUserId(photo.getUserId())
                .setDisplayName(photo.getDisplayName())
                .setDisplayPicture(photo.getDisplayPicture())
                .setId(photo.getPostId())
                .setPicture(photo.getPostPicture())
                .setType(101), this::showDownloadSheet);
        sheet.show(fragment.getParentFragmentManager(), sheet.getTag());
    }

    private void showDownloadSheet(String postPicture) {
        DownloadContentSheet.newInstance(postPicture)
                .showSafely(fragment.getChildFragmentManager());
    }
}
