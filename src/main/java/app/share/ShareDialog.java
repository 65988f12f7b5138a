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

import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Bottom sheet offering share targets for a news article. It previews the article's image, title,
 * description and time stamp as NewsSiteActivity received them, and shares the article link.
 */
public class ShareDialog extends BottomSheetDialogFragment {
    private Activity activity;
    private String newsUrl;
    private String imageUrl;
    private String title;
    private String description;
    private String timeStamp;
    private String shareText;

    public ShareDialog() {

    }

    /**
     * timeStamp is already display text. The share text is the title followed by a space and the
     * link; the title alone goes to Facebook as the quote.
     */
    public ShareDialog(Activity activity, String newsUrl, String imageUrl, String title, String description, String timeStamp) {
        this.activity = activity;
        this.newsUrl = newsUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.description = description;
        this.timeStamp = timeStamp;

        shareText = title + " " + newsUrl;
    }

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
     * Opens the chat picker with the bare link.
     */
    private void onWoiloShareClicked(View view) {
        try {
            Intent intent = SelectChatActivity.createNewsIntent(activity, newsUrl);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    private void shareToPackage(String packageName, String destination) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage(packageName);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_to)));
            FacebookShareHelper.logShare(activity, "NEWS", destination, newsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    private void onWhatsappClicked(View view) {
        shareToPackage("com.whatsapp", "WHATSAPP");
    }

    private void onLineClicked(View view) {
        shareToPackage("jp.naver.line.android", "LINE");
    }

    private void onTelegramClicked(View view) {
        shareToPackage("org.telegram.messenger", "TELEGRAM");
    }

    private void onFacebookClicked(View view) {
        try {
            FacebookShareHelper.create(activity, "NEWS", "FACEBOOK").shareLink(newsUrl, title, "#woilo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    private void onCopyLinkClicked(View view) {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("News link", newsUrl);
            clipboard.setPrimaryClip(clip);
            CustomToast2.makeToast(getContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show();
            FacebookShareHelper.logShare(activity, "NEWS", "OTHER", newsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    private void onMoreClicked(View view) {
        try {
            Intent moreIntent = new Intent(Intent.ACTION_SEND);
            moreIntent.setType("text/plain");
            moreIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(moreIntent);
            FacebookShareHelper.logShare(activity, "NEWS", "OTHER", newsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    @Override
    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    public void setupDialog(Dialog dialog, int style) {
        try {
            View contentView = View.inflate(getContext(), R.layout.bs_share_news, null);
            dialog.setContentView(contentView);

            ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            TextView closeBtn = contentView.findViewById(R.id.closeButton);
            closeBtn.setOnClickListener(this::onCloseClicked);

            ImageView displayImage = contentView.findViewById(R.id.displayImage);
            ImageLoader.with(activity)
                    .setUrl(imageUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayImage);

            TextView displayTitle = contentView.findViewById(R.id.displayTitle);
            displayTitle.setText(title);

            TextView displayContent = contentView.findViewById(R.id.displayContent);
            displayContent.setText(description);

            TextView displayTimeStamp = contentView.findViewById(R.id.displayTimeStamp);
            displayTimeStamp.setText(timeStamp);

            LinearLayout shareWoilo = contentView.findViewById(R.id.shareWoilo);
            shareWoilo.setOnClickListener(this::onWoiloShareClicked);

            LinearLayout shareWhatsapp = contentView.findViewById(R.id.shareWhatsapp);
            shareWhatsapp.setVisibility(isPackageInstalled("com.whatsapp") ? View.VISIBLE : View.GONE);
            shareWhatsapp.setOnClickListener(this::onWhatsappClicked);

            LinearLayout shareFacebook = contentView.findViewById(R.id.shareFacebook);
            shareFacebook.setVisibility(isPackageInstalled("com.facebook.katana") ? View.VISIBLE : View.GONE);
            shareFacebook.setOnClickListener(this::onFacebookClicked);

            LinearLayout shareCopyLink = contentView.findViewById(R.id.shareCopyLink);
            shareCopyLink.setOnClickListener(this::onCopyLinkClicked);

            LinearLayout shareLine = contentView.findViewById(R.id.shareLine);
            shareLine.setVisibility(isPackageInstalled("jp.naver.line.android") ? View.VISIBLE : View.GONE);
            shareLine.setOnClickListener(this::onLineClicked);

            LinearLayout shareTelegram = contentView.findViewById(R.id.shareTelegram);
            shareTelegram.setVisibility(isPackageInstalled("org.telegram.messenger") ? View.VISIBLE : View.GONE);
            shareTelegram.setOnClickListener(this::onTelegramClicked);

            LinearLayout shareMore = contentView.findViewById(R.id.shareMore);
            shareMore.setOnClickListener(this::onMoreClicked);

        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }
}
