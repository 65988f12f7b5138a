/*
 * Builds two localized texts when constructed: a short one for external apps and a long one for
 * in-app chat, both ending with the same fixed feature link. setupDialog inflates the
 * rewarded-task layout, hides the rows for packages not found installed and attaches a handler to
 * each row still shown. Every external handler logs the share under the REWARDED_TASK label with
 * that link, catches its own errors and closes the sheet. If building the layout throws, the sheet
 * opens the chat picker with the long text and then dismisses itself.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.FacebookShareHelper;
import app.util.LocaleUtils;

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Bottom sheet for sharing the rewarded task feature link.
 * 
 * It provides share options to: in-app chat, WhatsApp, Facebook, Copy Link,
 * LINE, Telegram, and other apps via system share sheet.
 */
public class ShareSelveTecSheet extends BottomSheetDialogFragment {

    /**
     * Needed by both text builders, the package checks and every handler; the no-argument
     * constructor leaves it null.
     */
    private Activity activity;
    /**
     * Short text sent to external apps and also used as the Facebook caption.
     */
    private String shareText;
    /**
     * Longer text used only for the in-app chat intent, from both its row and the setupDialog
     * fallback.
     */
    private String shareTextLong;

    /**
     * Public no-argument constructor for fragment re-creation; it sets no fields.
     */
    public ShareSelveTecSheet() { }

    public ShareSelveTecSheet(Activity activity) {
        this.activity = activity;
        // Both texts read the activity's locale, so activity is assigned before either is built.
        this.shareText = buildShareText();
        this.shareTextLong = buildLongShareText();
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

    private String buildShareText() {
        // Only the Indonesian check selects a language; any other locale gets the English text,
        // and the link sits on its own line after a newline.
        if (LocaleUtils.isIndonesian(activity)) {
            return "Yey, aku berhasil dapat Lo-Wallet hanya dari kerjain tugas di Lumio loh~\n" +
                   "Yuk download Lumio sekarang\nhttps://app.example/feature/rewarded_task";
        } else {
            return "Yey, I managed to get Lo-Wallet just from doing assignments in Lumio, you know~\n" +
                   "Let's download Lumio now\nhttps://app.example/feature/rewarded_task";
        }
    }

    private String buildLongShareText() {
        // Differs from the short text in its second sentence and in joining the first two
        // sentences with a space instead of a newline.
        if (LocaleUtils.isIndonesian(activity)) {
            return "Yey, aku berhasil dapat Lo-Wallet hanya dari kerjain tugas di Lumio loh~ " +
                   "Yuk cobain fitur tugas berhadiah di Lumio\n" +
                   "https://app.example/feature/rewarded_task";
        } else {
            return "Yey, I managed to get a Lo-Wallet just from doing assignments on Lumio~ " +
                   "Come on, try the task reward feature on Lumio\n" +
                   "https://app.example/feature/rewarded_task";
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void shareToChat(View v) {
        try {
            // Hands the long text, not shareText, to the chat picker.
            Intent intent = SelectChatActivity.createSelveTecIntent(activity, shareTextLong);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void shareToWhatsapp(View v) {
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Pinned to the package and shown through a chooser; the log call runs only if
            // startActivity does not throw.
            startActivity(Intent.createChooser(waIntent, activity.getString(R.string.share_to)));

            FacebookShareHelper.logShare(activity, "REWARDED_TASK", "WHATSAPP",
                    "https://app.example/feature/rewarded_task");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void shareToFacebook(View v) {
        try {
            FacebookShareHelper fbHelper = FacebookShareHelper.create(activity, "REWARDED_TASK", "FACEBOOK");
            // The caption is shareText, which already ends with the link, so the link appears both
            // as the shared URL and inside the caption.
            fbHelper.shareLink("https://app.example/feature/rewarded_task", shareText, "#lumio");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    private void copyLink(View v) {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies only the bare link, without the promotional text.
            ClipData clip = ClipData.newPlainText("Rewarded Task link",
                    "https://app.example/feature/rewarded_task");
            clipboard.setPrimaryClip(clip);
            CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
            FacebookShareHelper.logShare(activity, "REWARDED_TASK", "OTHER",
                    "https://app.example/feature/rewarded_task");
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

            FacebookShareHelper.logShare(activity, "REWARDED_TASK", "LINE",
                    "https://app.example/feature/rewarded_task");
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

            FacebookShareHelper.logShare(activity, "REWARDED_TASK", "TELEGRAM",
                    "https://app.example/feature/rewarded_task");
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
            // Plain ACTION_SEND with no package or chooser, so the system picks among all apps
            // that handle text.
            startActivity(shareIntent);

            FacebookShareHelper.logShare(activity, "REWARDED_TASK", "OTHER",
                    "https://app.example/feature/rewarded_task");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }


    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // One try covers the whole setup, so any failure skips the remaining wiring and falls back
        // to the chat intent.
        try {
            View contentView = View.inflate(getContext(), R.layout.bs_share_rewarded_task, null);
            dialog.setContentView(contentView);
            ((View)contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView closeButton = contentView.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(this::onCloseClick);

            LinearLayout shareInApp = contentView.findViewById(R.id.shareWoilo);
            // This layout has no preview or download row; the chat row calls shareToChat directly.
            shareInApp.setOnClickListener(this::shareToChat);

            LinearLayout shareWhatsapp = contentView.findViewById(R.id.shareWhatsapp);
            // The hidden state and the click handler follow the same installed check, so a row
            // without its package is neither shown nor wired.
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
            // Copy link and the More row are always wired, since they need no specific package.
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
                Intent intent = SelectChatActivity.createSelveTecIntent(activity, shareTextLong);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Dismisses whether or not the fallback intent started.
            dismiss();
        }
    }

}
