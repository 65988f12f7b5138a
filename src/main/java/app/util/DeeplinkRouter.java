package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Opens links. A link that one of this app's deep-link screens handles (the manifest's VIEW
 * filters) opens inside the app; any other link goes to whatever handles it, usually the browser.
 * openUrl always leaves the app. A link without a scheme ("www.x.com", "x.com/a") is opened as
 * http. Callers may pass an application context: the intents then start in a new task.
 */
public class DeeplinkRouter {

    private DeeplinkRouter() {
    }

    /**
     * The VIEW intent for the link, aimed at this app when one of its screens handles it.
     * Always carries FLAG_ACTIVITY_NEW_TASK, so it also serves as a notification's intent.
     */
    public static Intent createDeeplinkIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(url)));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (isHandledByApp(context, intent)) {
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openDeeplink(Context context, String url) {
        context.startActivity(createDeeplinkIntent(context, url));
    }

    public static void openLink(Context context, String url) {
        openDeeplink(context, url);
    }

    /**
     * Opens the link outside the app (browser, store).
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(url)));
        if (isHandledByApp(context, intent)) {
            List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : handlers) {
                if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                    intent.setPackage(info.activityInfo.packageName);
                    break;
                }
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrlNewTask(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isHandledByApp(Context context, Intent intent) {
        Intent probe = new Intent(intent).setPackage(context.getPackageName());
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(probe, 0);
        return handlers != null && !handlers.isEmpty();
    }

    private static String withScheme(String url) {
        if (url == null) return "";
        String trimmed = url.trim();
        if (Uri.parse(trimmed).getScheme() == null) {
            return "http://" + trimmed;
        }
        return trimmed;
    }
}
