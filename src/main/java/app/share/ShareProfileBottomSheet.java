/*
 * Shows a bottom sheet for sharing a user profile link, using share text and a caption supplied by
 * the caller. The constructor only stores its arguments. setupDialog later shows the @-prefixed
 * name and display picture and wires each share row. Rows for the four external apps show only
 * when isPackageInstalled finds their package, while copy-link and generic share are always wired.
 * Each handler tries its action and then dismisses, and a failure while building the sheet is
 * printed before the sheet is dismissed.
 */
package app.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FacebookShareHelper;
import app.util.CustomToast2;
import app.util.ImageLoader;

import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class ShareProfileBottomSheet extends BottomSheetDialogFragment {
    private Activity activity;
    private String profileLink;
    private String userName;
    private String pictureName;
    /**
     * Both are used as passed: caption goes to FacebookShareHelper and shareText to every
     * intent-based share. Those intents carry only shareText, so any link the recipient should see
     * has to be inside it.
     */
    private String caption, shareText;

    public ShareProfileBottomSheet() {

    }

    /**
     * Parameters run userName, pictureName, shareText, caption, profileLink; the two text
     * arguments share a type, so the compiler cannot catch them swapped.
     */
    public ShareProfileBottomSheet(Activity activity, String userName, String pictureName, String shareText, String caption, String profileLink) {
        this.activity = activity;
        this.userName = userName;
        this.pictureName = pictureName;
        this.profileLink = profileLink;
        this.caption = caption;
        this.shareText = shareText;
    }


    /**
     * Linear scan of every installed package for an exact name match; returns false on no match or
     * on any exception, which keeps that row hidden.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private boolean isPackageInstalled(String packagename) {
        try {
            List<PackageInfo> packInfos = activity.getPackageManager().getInstalledPackages(0);

            for (PackageInfo packInfo : packInfos) {
                if (packInfo.packageName.equals(packagename)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Sends shareText to com.whatsapp through a chooser titled from R.string.share_to, then logs
     * the share with profileLink once startActivity has returned.
     */
    private void onWhatsappClicked(View view) {
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(whatsappIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "PROFILE", "WHATSAPP", profileLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * FacebookShareHelper takes the link, the caller's caption and a hashtag and runs the sharing
     * itself; nothing else is logged here.
     */
    private void onFacebookClicked(View view) {
        try {
            FacebookShareHelper.create(activity, "PROFILE", "FACEBOOK").shareLink(profileLink, caption, "#woilo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Copies the profile link itself rather than shareText, then shows a long toast; the clip
     * label only describes the clip.
     */
    private void onCopyLinkClicked(View view) {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Post link", profileLink);
            clipboard.setPrimaryClip(clip);
            CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
            FacebookShareHelper.logShare(activity, "PROFILE", "OTHER", profileLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Same flow as onWhatsappClicked, aimed at jp.naver.line.android.
     */
    private void onLineClicked(View view) {
        try {
            Intent lineIntent = new Intent(Intent.ACTION_SEND);
            lineIntent.setType("text/plain");
            lineIntent.setPackage("jp.naver.line.android");
            lineIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(lineIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "PROFILE", "LINE", profileLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Same flow as onWhatsappClicked, aimed at org.telegram.messenger.
     */
    private void onTelegramClicked(View view) {
        try {
            Intent telegramIntent = new Intent(Intent.ACTION_SEND);
            telegramIntent.setType("text/plain");
            telegramIntent.setPackage("org.telegram.messenger");
            telegramIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(telegramIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "PROFILE", "TELEGRAM", profileLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Leaves the target open with no chooser; if no app accepts a plain-text send, startActivity
     * throws, logging is skipped and the sheet still closes.
     */
    private void onMoreClicked(View view) {
        try {
            Intent moreIntent = new Intent(Intent.ACTION_SEND);
            moreIntent.setType("text/plain");
            moreIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(moreIntent);
            FacebookShareHelper.logShare(activity, "PROFILE", "OTHER", profileLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Dialog fragment hook that installs the content view while the dialog is built; any failure
     * below is only printed, then the sheet is dismissed.
     */
    @Override
    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    public void setupDialog(Dialog dialog, int style) {
        try {
            View contentView = View.inflate(getContext(), R.layout.bs_share_profile, null);
            // Once attached, the parent container is made transparent so the layout's own shape
            // shows.
            dialog.setContentView(contentView);

            ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView closeBtn = contentView.findViewById(R.id.closeButton);
            closeBtn.setOnClickListener(this::onCloseClicked);

            TextView usernameTv = contentView.findViewById(R.id.userName);
            usernameTv.setText("@" + userName);

            ImageView displayPictureImg = contentView.findViewById(R.id.displayPicture);
            // A null pictureName throws into the catch and the sheet is dismissed; an empty one
            // shows default_profile, and any other value loads from the display-picture path with
            // a loading placeholder.
            if (pictureName.length() > 0) {
                ImageLoader.with(activity)
                        .setUrl("https://storage.example/app-main/display-picture/" + pictureName)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(displayPictureImg);
            } else {
                displayPictureImg.setImageResource(R.drawable.default_profile);
            }

            // A missing package sets the row GONE and gives it no listener, so it can be neither
            // seen nor tapped.
            LinearLayout shareWhatsapp = (LinearLayout) contentView.findViewById(R.id.shareWhatsapp);
            shareWhatsapp.setVisibility(isPackageInstalled("com.whatsapp") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("com.whatsapp")) {
                shareWhatsapp.setOnClickListener(this::onWhatsappClicked);
            }

            LinearLayout shareFacebook = (LinearLayout) contentView.findViewById(R.id.shareFacebook);
            shareFacebook.setVisibility(isPackageInstalled("com.facebook.katana") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("com.facebook.katana")) {
                shareFacebook.setOnClickListener(this::onFacebookClicked);
            }

            LinearLayout shareCopyLink = (LinearLayout) contentView.findViewById(R.id.shareCopyLink);
            shareCopyLink.setOnClickListener(this::onCopyLinkClicked);

            LinearLayout shareLine = (LinearLayout) contentView.findViewById(R.id.shareLine);
            shareLine.setVisibility(isPackageInstalled("jp.naver.line.android") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("jp.naver.line.android")) {
                shareLine.setOnClickListener(this::onLineClicked);
            }

            LinearLayout shareTelegram = (LinearLayout) contentView.findViewById(R.id.shareTelegram);
            shareTelegram.setVisibility(isPackageInstalled("org.telegram.messenger") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("org.telegram.messenger")) {
                shareTelegram.setOnClickListener(this::onTelegramClicked);
            }

            LinearLayout shareMore = (LinearLayout) contentView.findViewById(R.id.shareMore);
            shareMore.setOnClickListener(this::onMoreClicked);
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }
}
