/*
 * Copies the content behind a content URI into the app's external cache directory and returns a
 * file URI to the copy. copyUriToCache gets a name from getFileNameForUri, which prefers the
 * provider's display name and falls back to, or appends, an extension taken from the MIME type. It
 * confines that name to the cache directory with resolveInside, then streams the bytes with
 * copyStream.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Copies in 8 KB chunks until read returns -1 and leaves both streams open for the caller to
     * close.
     */
    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[8192];
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
        }
    }

    public static String getExtension(Context context, Uri uri) {
        ContentResolver cR = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * For example, a display name "report" with MIME type application/pdf becomes "report.pdf",
     * while no display name and an unknown type gives "temp_file".
     */
    public static String getFileNameForUri(Context context, Uri uri) {
        String fileName;

        fileName = queryDisplayName(context, uri);
        if (fileName == null) {
            String tmpExtension = getExtension(context, uri);
            fileName = "temp_file" + (tmpExtension != null ? "." + tmpExtension : "");
        } else {
            if (!fileName.contains(".")) {
                String extension = getExtension(context, uri);
                if (extension != null) {
                    fileName = fileName + "." + extension;
                }
            }
        }


        return fileName;
    }
    /**
     * Returns null when the provider gives no row or no display-name column; the cursor is closed
     * either way.
     */
    public static String queryDisplayName(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i != -1) {
                    return cursor.getString(i);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * getName() strips directories, and the canonical parent must be base itself. When base is
     * null the check is skipped and the bare name comes back as a relative File.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File target = new File(base, new File(name).getName());
        if (base != null) {
            File parent = target.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(base.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + name);
            }
        }
        return target;
    }

    public static Uri copyUriToCache(Context context, Uri source) throws IOException {

        String fileName = getFileNameForUri(context, source);

        File target = resolveInside(context.getExternalCacheDir(), fileName);
        // FileOutputStream truncates an existing file, so a second copy with the same name
        // overwrites the first.
        target.createNewFile();
        try (OutputStream os = new FileOutputStream(target);
             InputStream is = context.getContentResolver().openInputStream(source)) {
            FileUtils.copyStream(is, os);
            os.flush();
        }
        return Uri.fromFile(target);
    }
}
