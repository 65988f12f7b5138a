/*
 * Opens a local file in another app. The file URI becomes a content URI through FileProvider and
 * gets a MIME type. Every app able to view it is granted read access, and then an ACTION_VIEW
 * intent is started. Any failure along the way is caught and reported with a cannot-open-file
 * toast.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.daltetec.sestyc.R;

import java.io.File;
import java.util.List;

public class FileOpener {

    private static void showOpenError(Context context) {
        CustomToast2.showToast(context, context.getString(R.string.cannot_open_file));
    }

    /**
     * Asks the content resolver for the file's DATA path and takes the extension from that path.
     * If no row comes back, the extension comes from the URI text instead. The cursor is closed in
     * finally even when reading the column throws.
     */
    private static String getFileExtension(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
        String extension = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        return extension;
    }

    private static String getMimeType(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            String extension = getFileExtension(context, uri);
            // Lowercased because the MIME table is keyed by lowercase extensions, so "PDF" maps
            // the same way as "pdf".
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    public static void openFile(Context context, Uri uri) {
        try {
            // uri.getPath() must be a file path under a location the provider exposes; otherwise
            // getUriForFile throws and the catch shows the error toast.
            File file = new File(uri.getPath());
            Uri uriRes = FileProvider.getUriForFile(context, "com.daltetec.sestyc.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = getMimeType(context, uriRes);
            intent.setDataAndType(uriRes, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces the earlier value, so the intent ends up with NEW_TASK and read
            // permission. NEW_TASK allows starting the activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Grant temporary URI permissions to any app that can open the file
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the grants to activities that startActivity could actually
            // pick for this intent.
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uriRes, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showOpenError(context);
        }
    }
}
