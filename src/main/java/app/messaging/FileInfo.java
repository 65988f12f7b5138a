package app.messaging;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.format.Formatter;

import app.util.FileUtils;

import java.io.File;

/**
 * Name and size of a file picked to be sent in a chat, as the send dialog shows them and the
 * file message carries them.
 */
public class FileInfo {

    /**
     * The provider's display name, with the MIME extension added when it has none.
     */
    public static String getFileName(Context context, Uri uri) {
        return FileUtils.getFileNameForUri(context, uri);
    }

    /**
     * The size in readable form, e.g. "1.2 MB". A provider that gives no size is read as a plain
     * file; a file that cannot be found gives "0 B".
     */
    public static String getFileSize(Context context, Uri uri) {
        long size = -1;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (i != -1 && !cursor.isNull(i)) {
                    size = cursor.getLong(i);
                }
            }
            cursor.close();
        }
        if (size < 0 && uri.getPath() != null) {
            size = new File(uri.getPath()).length();
        }
        return Formatter.formatShortFileSize(context, Math.max(size, 0));
    }
}
