/*
 * Shows a bottom sheet for sharing one post, with a preview image, a download action, an in-app
 * chat share, a copy-link action, direct sends to specific messaging packages and the system share
 * sheet. The three-argument constructor builds the post link from the encoded post id first, and
 * then the share text and caption, because the text embeds that link. setupDialog inflates the
 * layout, shows each package-specific row only when that package is found installed, and wires
 * each row to a handler. Every handler catches its own exceptions and then dismisses the sheet.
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

import app.util.CustomToast2;
import app.util.FacebookShareHelper;
import app.util.ImageLoader;
import app.util.LocaleUtils;
import app.util.TokenCodec;

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class SharePostSheet extends BottomSheetDialogFragment {

    /**
     * Host activity given to the constructor, used for package queries, string resources, the
     * locale check and system services; the no-argument constructor leaves it and the other
     * reference fields null.
     */
    private Activity activity;

    private SelectChatActivity.PostData postData;
    private String postLink;
    private String shareText;
    private String shareCaption;
    private String imageName;
    /**
     * Holds 101 until the constructor copies the post's own type; setupDialog shows the play
     * button only when this equals 102.
     */
    private int postType = 101;

    /**
     * May be null, in which case onDownloadClick only dismisses the sheet.
     */
    private PostDownloadListener downloadListener;

    /**
     * The download option of the sheet; it receives the post id.
     */
    public interface PostDownloadListener {
        /**
         * Called from onDownloadClick with postData.getId(); an exception thrown here is caught
         * there, and the sheet still closes.
         */
        void onDownload(String postId);
    }

    /**
     * Public no-argument constructor, as the fragment framework needs to re-create fragments; it
     * sets no fields.
     */
    public SharePostSheet() { }

    public SharePostSheet(Activity activity, SelectChatActivity.PostData postData, PostDownloadListener downloadListener) {
        this.activity = activity;
        this.postData = postData;
        // postLink must be assigned before shareText, since buildShareText reads this field; in
        // the other order the text would end in "null" from string concatenation.
        this.postLink = buildPostLink(postData.getId());
        this.shareText = buildShareText();
        this.shareCaption = buildShareCaption();
        // Only the picture name is kept; setupDialog appends it to the preview image path.
        this.imageName = postData.getPicture();
        this.postType = postData.getType();
        this.downloadListener = downloadListener;
    }

    @SuppressLint("QueryPermissionsNeeded")
    private boolean isPackageInstalled(String packageName) {
        try {
            List<PackageInfo> installedApps = activity.getPackageManager().getInstalledPackages(0);
            for (PackageInfo app : installedApps) {
                if (app.packageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String buildPostLink(String postId) {
        // The id goes through TokenCodec.encode before it is appended, so the link carries the
        // encoded form rather than the raw id.
        return "https://app.example/post/" + TokenCodec.encode(postId);
    }

    // Post type 102 is a video post
    private String buildShareText() {
        // Picks one of four strings: the locale selects the language, type 102 selects the video
        // wording, and each ends with a space followed by postLink.
        if (LocaleUtils.isIndonesian(activity)) {
            return postData.getType() == 102 ? "Yuk cek video ini di Lumio " + postLink : "Yuk cek postingan ini di Lumio " + postLink;
        }
        return postData.getType() == 102 ? "Check out this video on Lumio " + postLink : "Check out this post on Lumio " + postLink;
    }

    /**
     * Same four-way choice as buildShareText but without the link, because the Facebook share
     * passes the link to shareLink separately.
     */
    private String buildShareCaption() {
        if (LocaleUtils.isIndonesian(activity)) {
            return postData.getType() == 102 ? "Yuk cek video ini di Lumio" : "Yuk cek postingan ini di Lumio";
        }
        return postData.getType() == 102 ? "Check out this video on Lumio" : "Check out this post on Lumio";
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onDownloadClick(View view) {
        try {
            if (downloadListener != null) {
                // Errors from the listener are caught so that dismiss still runs.
                downloadListener.onDownload(postData.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void onShareToChatClick(View view) {
        try {
            // A failure to start the chat picker is only printed; the sheet closes either way.
            openChatShare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void shareToWhatsapp(View v) {
        try {
            // The intent is pinned to one package and wrapped in a chooser titled with share_to;
            // the share is logged only if startActivity returns without throwing.
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(waIntent, activity.getString(R.string.share_to)));

            FacebookShareHelper.logShare(activity, "PROFILE", "WHATSAPP", postLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void shareToFacebook(View v) {
        try {
            // No intent is built for this target; the helper is created with source and target
            // labels and given the link, the caption and a hashtag.
            FacebookShareHelper fbHelper = FacebookShareHelper.create(activity, "POST", "FACEBOOK");
            fbHelper.shareLink(postLink, shareCaption, "#lumio");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void copyLink(View v) {
        try {
            // Copies postLink alone, not shareText; the toast and the log call run only after the
            // clip has been set.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Post link", postLink);
            clipboard.setPrimaryClip(clip);
            CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
            FacebookShareHelper.logShare(activity, "PROFILE", "OTHER", postLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void shareToLine(View v) {
        try {
            Intent lineIntent = new Intent(Intent.ACTION_SEND);
            lineIntent.setType("text/plain");
            lineIntent.setPackage("jp.naver.line.android");
            lineIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(lineIntent, activity.getString(R.string.share_to)));

            FacebookShareHelper.logShare(activity, "PROFILE", "LINE", postLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void shareToTelegram(View v) {
        try {
            Intent telegramIntent = new Intent(Intent.ACTION_SEND);
            telegramIntent.setType("text/plain");
            telegramIntent.setPackage("org.telegram.messenger");
            telegramIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(telegramIntent, activity.getString(R.string.share_to)));

            FacebookShareHelper.logShare(activity, "PROFILE", "TELEGRAM", postLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void shareToOtherApps(View v) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // No chooser and no package are set, so the system resolves this plain-text
            // ACTION_SEND among all apps that handle it.
            startActivity(shareIntent);

            FacebookShareHelper.logShare(activity, "PROFILE", "OTHER", postLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void openChatShare() {
        // Has no try of its own, so exceptions reach the caller, either onShareToChatClick or the
        // setupDialog fallback.
        Intent intent = SelectChatActivity.createPostIntent(getContext(), postData);
        startActivity(intent);
    }

    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // Everything runs inside one try, so a throw at any step skips the remaining wiring and
        // goes to the fallback that opens the chat share.
        try {
            View contentView = View.inflate(getContext(), R.layout.bs_share_post, null);
            dialog.setContentView(contentView);
            ((View)contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView closeButton = contentView.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(this::onCloseClick);

            ImageView displayImage = contentView.findViewById(R.id.displayImage);
            // The preview URL is the fixed image path plus imageName, with a loading placeholder
            // shown until the image arrives.
            String displayImageUrl = "https://cdn.example/main/compressed-image/" + imageName;
            ImageLoader.with(activity)
                    .setUrl(displayImageUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayImage);

            ImageView playButton = contentView.findViewById(R.id.playButton);
            playButton.setVisibility(postType == 102 ? View.VISIBLE : View.GONE);

            LinearLayout download = contentView.findViewById(R.id.download);
            download.setOnClickListener(this::onDownloadClick);

            LinearLayout shareInApp = contentView.findViewById(R.id.shareWoilo);
            shareInApp.setOnClickListener(this::onShareToChatClick);

            LinearLayout shareWhatsapp = contentView.findViewById(R.id.shareWhatsapp);
            // Visibility and the click handler both depend on the same installed check, so a
            // hidden row never gets a handler; the package list is scanned twice for each package.
            shareWhatsapp.setVisibility(isPackageInstalled("com.whatsapp") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("com.whatsapp")) {
                shareWhatsapp.setOnClickListener(this::shareToWhatsapp);
            }

            LinearLayout shareFacebook = contentView.findViewById(R.id.shareFacebook);
            shareFacebook.setVisibility(isPackageInstalled("com.facebook.katana") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("com.facebook.katana")) {
                shareFacebook.setOnClickListener(this::shareToFacebook);
            }

            LinearLayout shareCopyLink = contentView.findViewById(R.id.shareCopyLink);
            // Copy link and the More row are always shown, since neither depends on a specific
            // package.
            shareCopyLink.setOnClickListener(this::copyLink);

            LinearLayout shareLine = contentView.findViewById(R.id.shareLine);
            shareLine.setVisibility(isPackageInstalled("jp.naver.line.android") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("jp.naver.line.android")) {
                shareLine.setOnClickListener(this::shareToLine);
            }

            LinearLayout shareTelegram = contentView.findViewById(R.id.shareTelegram);
            shareTelegram.setVisibility(isPackageInstalled("org.telegram.messenger") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("org.telegram.messenger")) {
                shareTelegram.setOnClickListener(this::shareToTelegram);
            }

            LinearLayout shareMore = contentView.findViewById(R.id.shareMore);
            shareMore.setOnClickListener(this::shareToOtherApps);

        } catch (Exception e) {
            e.printStackTrace();
            // Fallback: open the in-app chat share directly
            try {
                openChatShare();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs whether or not the fallback chat intent started.
            dismiss();
        }
    }

}
