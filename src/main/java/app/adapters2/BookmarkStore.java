package app.adapters2;

import android.content.Context;

import app.util.AppPreferences;

/**
 * Kelola bookmark lokal berbasis SharedPreferences.
 * Key: BOOKMARK_POST_{postId}
 */
public class BookmarkStore {

    /** Cek apakah post sudah dibookmark */
    public static boolean isPostBookmarked(Context context, String postId) {
        // Missing keys read as false. A null postId is concatenated as "null".
        return AppPreferences.sharedPreferences(context)
                .getBoolean("BOOKMARK_POST_" + postId, false);
    }

    /** Tandai post sebagai bookmarked */
    public static void markPostBookmarked(Context context, String postId) {
        AppPreferences.sharedPreferences(context)
                .edit()
                .putBoolean("BOOKMARK_POST_" + postId, true)
                .apply();
    }

    /** Hapus bookmark post */
    public static void unmarkPostBookmarked(Context context, String postId) {
        // Writes false instead of removing the key, so the entry stays stored but reads as not
        // bookmarked.
        AppPreferences.sharedPreferences(context)
                .edit()
                .putBoolean("BOOKMARK_POST_" + postId, false)
                .apply();
    }
}
