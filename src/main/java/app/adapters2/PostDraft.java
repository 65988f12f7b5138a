package app.adapters2;

import android.content.Context;
import android.net.Uri;

import app.util.AppPreferences;

import java.io.File;

/**
 * The image of the post being made: the path of its file (cropped, then filtered) kept in the
 * app preferences between the select, filter, tag and setup screens. save and setImagePath store
 * a new path; getFilePath, getImagePath and getImageUri read it.
 */
public class PostDraft {

    private static final String KEY_IMAGE_PATH = "POST_DRAFT_IMAGE_PATH";

    final Context context;

    public PostDraft(Context context) {
        this.context = context;
    }

    public void save(String filePath) {
        AppPreferences.sharedPreferences(context).edit().putString(KEY_IMAGE_PATH, filePath).apply();
    }

    public void setImagePath(String filePath) {
        save(filePath);
    }

    /**
     * "" when there is no draft.
     */
    public String getFilePath() {
        return AppPreferences.sharedPreferences(context).getString(KEY_IMAGE_PATH, "");
    }

    public Uri getImageUri() {
        return Uri.fromFile(new File(getFilePath()));
    }

    public Uri getImagePath() {
        return getImageUri();
    }

    public boolean hasDraft() {
        return getFilePath().length() > 0;
    }

    public void clearDraft() {
        AppPreferences.sharedPreferences(context).edit().remove(KEY_IMAGE_PATH).apply();
    }
}
