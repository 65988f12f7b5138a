/*
 * Shows a bottom sheet for sharing a live stream link. The constructor stores the activity, link,
 * picture name and username, and builds the localized share text and caption once. setupDialog
 * later inflates the layout, fills the header and wires one row per share target. The four
 * external-app rows show only when isPackageInstalled finds their package, while the in-app chat,
 * copy-link and generic-share rows are always wired. Each row handler tries its action and then
 * dismisses the sheet, so a failed share still closes it. If building the sheet throws,
 * setupDialog opens the in-app chat picker with the link instead.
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

import app.util.LocaleUtils;
import app.util.FacebookShareHelper;
import app.util.CustomToast2;
import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class ShareLiveBottomSheet extends BottomSheetDialogFragment {
    /**
     * Host activity used for package queries, strings, locale checks and intents; only the
     * four-argument constructor sets it, and the no-argument one leaves it and every string null.
     */
    private Activity activity;
    private String pictureName;
    private String streamLink;
    private String username;
    /**
     * Both are fixed in the constructor; in either locale shareText is shareCaption followed by
     * one space and the stream link.
     */
    private String shareText, shareCaption;

    /**
     * Sets nothing; all share content comes from the four-argument constructor.
     */
    public ShareLiveBottomSheet() {

    }

    public ShareLiveBottomSheet(Activity activity, String streamLink, String pictureName, String username) {
        this.activity = activity;
        this.streamLink = streamLink;
        this.username = username;
        this.pictureName = pictureName;

        // Both builders read activity and username, so those fields must be assigned first, as
        // above; the locale is checked here once, not when the sheet is shown.
        shareText = buildShareText();
        shareCaption = buildShareCaption();
    }

    /**
     * Scans the whole installed-package list for an exact name match and returns false on no match
     * or on any exception, which hides that target's row. The suppressed lint concerns package
     * visibility: the list holds only the packages the platform lets this app see.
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

    /**
     * Example: for username ana outside the Indonesian locale the result is the caption, a space,
     * then streamLink; the Indonesian branch has the same shape with different wording.
     */
    private String buildShareText() {
        if (LocaleUtils.isIndonesian(activity)) {
            return "Yuk gabung dan tonton siaran langsung dari @" + username + " di Woilo sekarang " + streamLink;
        }
        return "Watch @" + username + "'s Live Stream on Woilo now " + streamLink;
    }

    /**
     * Same sentence as buildShareText without the trailing link; it is handed to
     * FacebookShareHelper and shown as the body under the title.
     */
    private String buildShareCaption() {
        if (LocaleUtils.isIndonesian(activity)) {
            return "Yuk gabung dan tonton siaran langsung dari @" + username + " di Woilo sekarang";
        }
        return "Watch @" + username + "'s Live Stream on Woilo now";
    }

    private String buildShareTitle() {
        if (LocaleUtils.isIndonesian(activity)) {
            return "Siaran Langsung @" + username;
        }
        return "@" + username + "'s Live Stream";
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * The in-app chat picker gets only the link, not the share text.
     */
    private void onWoiloShareClicked(View view) {
        try {
            Intent intent = SelectChatActivity.createNewsIntent(activity, streamLink);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Targets com.whatsapp directly, and the chooser around it is titled from R.string.share_to;
     * logShare runs only if startActivity returns without throwing.
     */
    private void onWhatsappClicked(View view) {
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(whatsappIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "PROFILE", "WHATSAPP", streamLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * FacebookShareHelper gets the link, caption and hashtag and runs its own sharing flow; no
     * logShare call is made here.
     */
    private void onFacebookClicked(View view) {
        try {
            FacebookShareHelper.create(activity, "NEWS", "FACEBOOK").shareLink(streamLink, shareCaption, "#woilo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Copies the bare link, not shareText, and confirms with a long toast; getContext and
     * getString need the fragment still attached.
     */
    private void onCopyLinkClicked(View view) {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Live Stream Link", streamLink);
            clipboard.setPrimaryClip(clip);
            CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
            FacebookShareHelper.logShare(activity, "PROFILE", "OTHER", streamLink);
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
            FacebookShareHelper.logShare(activity, "PROFILE", "LINE", streamLink);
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
            FacebookShareHelper.logShare(activity, "PROFILE", "TELEGRAM", streamLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * No package and no chooser, so the platform resolves the ACTION_SEND itself; if nothing can
     * handle it, startActivity throws, the log is skipped and the sheet still closes.
     */
    private void onMoreClicked(View view) {
        try {
            Intent moreIntent = new Intent(Intent.ACTION_SEND);
            moreIntent.setType("text/plain");
            moreIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(moreIntent);
            FacebookShareHelper.logShare(activity, "PROFILE", "OTHER", streamLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Dialog fragment hook that installs the content view while the dialog is being created,
     * before it shows; calling it needs the RestrictedApi suppression.
     */
    @Override
    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    public void setupDialog(Dialog dialog, int style) {
        try {
            View contentView = View.inflate(getContext(), R.layout.bs_share_live, null);
            // Once the view is attached, its parent container is set transparent so the layout's
            // own background shows.
            dialog.setContentView(contentView);

            ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView closeBtn = contentView.findViewById(R.id.closeButton);
            closeBtn.setOnClickListener(this::onCloseClicked);

            ImageView displayImage = contentView.findViewById(R.id.displayImage);
            // A null pictureName throws here and lands in the fallback below; an empty one shows
            // the default_profile drawable instead of loading an image.
            if (pictureName.length() > 0) {
                // Loads from the fixed compressed-picture path plus pictureName, with a loading
                // placeholder until the image arrives.
                ImageLoader.with(activity)
                        .setUrl("https://storage.example/app-main/compressed-display-picture/" + pictureName)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(displayImage);
            } else {
                displayImage.setImageResource(R.drawable.default_profile);
            }

            TextView displayTitle = contentView.findViewById(R.id.displayTitle);
            displayTitle.setText(buildShareTitle());

            TextView displayContent = contentView.findViewById(R.id.displayContent);
            displayContent.setText(shareCaption);

            LinearLayout shareWoilo = (LinearLayout) contentView.findViewById(R.id.shareWoilo);
            shareWoilo.setOnClickListener(this::onWoiloShareClicked);

            // A row whose package is missing is set GONE and gets no listener, so it can neither
            // be seen nor tapped.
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
            // Any failure above, such as a missing view or a null picture name, sends the link to
            // the in-app chat picker instead; if that also fails it is only printed, and the sheet
            // is dismissed either way.
            e.printStackTrace();
            try {
                Intent intent = SelectChatActivity.createNewsIntent(activity, streamLink);
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            dismiss();
        }
    }
}
