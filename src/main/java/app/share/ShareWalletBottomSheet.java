/*
 * Shows a bottom sheet that shares an image file together with a fixed localized invitation text.
 * The constructor stores the activity and file path and builds the text once. setupDialog first
 * turns the path into a content URI through FileProvider, then inflates the layout and wires the
 * rows, passing that URI to the external-app handlers through lambdas. Rows for three external
 * apps show only when their package is installed, while the in-app chat and generic-share rows are
 * always wired. Each handler dismisses after trying its share, and any setup failure opens the
 * in-app chat picker with the file path and text.
 */
package app.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.util.LocaleUtils;
import app.util.FacebookShareHelper;

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.List;

public class ShareWalletBottomSheet extends BottomSheetDialogFragment {
    private Activity activity;
    /**
     * Device path of the image; the in-app share passes it as a path, while the external shares
     * pass only the content URI derived from it.
     */
    private String filePath;
    private String shareText;

    public ShareWalletBottomSheet() {

    }

    public ShareWalletBottomSheet(Activity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
        // The locale is checked once here, so the text stays in the language in use at
        // construction.
        shareText = buildShareText();
    }

    /**
     * Exact-match scan of installed packages; returns false on no match or on any exception, which
     * hides that row.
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
     * Fixed invitation text that ends with a newline and the download link, the same link each
     * external handler passes to logShare.
     */
    private String buildShareText() {
        if (LocaleUtils.isIndonesian(activity)) {
            return "Halo, aku menggunakan Woilo. Yuk gabung di Woilo dan dapatkan hadiahmu sekarang!\nhttps://app-site.example/download";
        }
        return "Hello, I'm using Woilo. It's really fun! Come join me and get your rewards now!\nhttps://app-site.example/download";
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * The in-app chat picker gets the file path and the text, not the content URI.
     */
    private void onWoiloShareClicked(View view) {
        try {
            Intent intent = SelectChatActivity.createImageIntent(activity, filePath, shareText);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * fileUri comes from setupDialog, whose listeners capture it; the read-URI grant lets the
     * receiving app open that content URI.
     */
    private void onWhatsappClicked(Uri fileUri, View view) {
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("image/*");
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // The file URI travels with the text in one send, typed as the attached file.
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // logShare runs only if startActivity returns without throwing.
            startActivity(Intent.createChooser(whatsappIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "LO_WALLET", "WHATSAPP", "https://app-site.example/download");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Same image-plus-text flow as onWhatsappClicked, aimed at jp.naver.line.android.
     */
    private void onLineClicked(Uri fileUri, View view) {
        try {
            Intent lineIntent = new Intent(Intent.ACTION_SEND);
            lineIntent.setType("image/*");
            lineIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            lineIntent.setPackage("jp.naver.line.android");
            lineIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            lineIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(lineIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "LO_WALLET", "LINE", "https://app-site.example/download");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Same image-plus-text flow as onWhatsappClicked, aimed at org.telegram.messenger.
     */
    private void onTelegramClicked(Uri fileUri, View view) {
        try {
            Intent telegramIntent = new Intent(Intent.ACTION_SEND);
            telegramIntent.setType("image/*");
            telegramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            telegramIntent.setPackage("org.telegram.messenger");
            telegramIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            telegramIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(telegramIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "LO_WALLET", "TELEGRAM", "https://app-site.example/download");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * No package and no chooser, so the platform resolves the send itself; if no app accepts an
     * image send, startActivity throws, the log is skipped and the sheet still closes.
     */
    private void onMoreClicked(Uri fileUri, View view) {
        try {
            Intent moreIntent = new Intent(Intent.ACTION_SEND);
            moreIntent.setType("image/*");
            moreIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            moreIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            moreIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(moreIntent);
            FacebookShareHelper.logShare(activity, "LO_WALLET", "OTHER", "https://app-site.example/download");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    /**
     * Dialog fragment hook that builds the content view while the dialog is created.
     */
    @Override
    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    public void setupDialog(Dialog dialog, int style) {
        try {
            // A null path or one the provider authority does not cover reaches the chat fallback.
            File file = new File(filePath);
            // Built before inflating, so no part-built sheet is shown if it fails; the authority
            // string has to equal the one the app's FileProvider declares, or getUriForFile
            // throws.
            Uri fileUri = FileProvider.getUriForFile(activity, "com.daltetec.sestyc.provider", file);
            View contentView = View.inflate(getContext(), R.layout.bs_share_lo_wallet, null);
            // Once attached, the parent container is made transparent so the layout's own shape
            // shows.
            dialog.setContentView(contentView);

            ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView closeBtn = contentView.findViewById(R.id.closeButton);
            closeBtn.setOnClickListener(this::onCloseClicked);

            LinearLayout shareWoilo = (LinearLayout) contentView.findViewById(R.id.shareWoilo);
            shareWoilo.setOnClickListener(this::onWoiloShareClicked);

            // fileUri is effectively final, so every lambda captures the same URI; a missing
            // package leaves the row GONE with no listener.
            LinearLayout shareWhatsapp = (LinearLayout) contentView.findViewById(R.id.shareWhatsapp);
            shareWhatsapp.setVisibility(isPackageInstalled("com.whatsapp") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("com.whatsapp")) {
                shareWhatsapp.setOnClickListener(view -> onWhatsappClicked(fileUri, view));
            }

            LinearLayout shareLine = (LinearLayout) contentView.findViewById(R.id.shareLine);
            shareLine.setVisibility(isPackageInstalled("jp.naver.line.android") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("jp.naver.line.android")) {
                shareLine.setOnClickListener(view -> onLineClicked(fileUri, view));
            }

            LinearLayout shareTelegram = (LinearLayout) contentView.findViewById(R.id.shareTelegram);
            shareTelegram.setVisibility(isPackageInstalled("org.telegram.messenger") ? View.VISIBLE : View.GONE);
            if (isPackageInstalled("org.telegram.messenger")) {
                shareTelegram.setOnClickListener(view -> onTelegramClicked(fileUri, view));
            }

            LinearLayout shareMore = (LinearLayout) contentView.findViewById(R.id.shareMore);
            // The generic row is wired even when none of the named apps is installed.
            shareMore.setOnClickListener(view -> onMoreClicked(fileUri, view));

        } catch (Exception e) {
            // Falls back to the in-app chat picker with the path and text; if that also fails it
            // is only printed, and the sheet is dismissed either way.
            e.printStackTrace();
            try {
                Intent intent = SelectChatActivity.createImageIntent(activity, filePath, shareText);
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            dismiss();
        }
    }
}
