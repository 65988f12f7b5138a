package app.adapters2;

import android.content.Context;
import android.net.Uri;

import app.util.AppPreferences;

import java.io.File;

/**
 * The image of the post being made: the path of its file (cropped, then filtered) kept in the
 * app preferences between the select, filter, tag and setup screens. save and setImagePath store
 * a new path; getFilePath, getImagePath and getImageUri read it. The legacy moment-upload
 * services also keep the draft's upload state here (load, isUploading, onUploadSucceeded,
 * onUploadFailed).
 */
public class PostDraft {

    private static final String KEY_IMAGE_PATH = "POST_DRAFT_IMAGE_PATH";
    private static final String KEY_UPLOAD_STATE = "POST_DRAFT_UPLOAD_STATE";
    private static final String UPLOADING = "uploading";
    private static final String UPLOAD_SUCCEEDED = "succeeded";
    private static final String UPLOAD_FAILED = "failed";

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
        AppPreferences.sharedPreferences(context).edit().remove(KEY_IMAGE_PATH).remove(KEY_UPLOAD_STATE).apply();
    }

    /**
     * An upload service takes the draft (the legacy UploadMoment*Service): it stays marked as
     * uploading until the service calls onUploadSucceeded or onUploadFailed.
     */
    public void load() {
        if (!isUploading()) {
            AppPreferences.sharedPreferences(context).edit().putString(KEY_UPLOAD_STATE, UPLOADING).apply();
        }
    }

    public boolean isUploading() {
        return UPLOADING.equals(AppPreferences.sharedPreferences(context).getString(KEY_UPLOAD_STATE, ""));
    }

    public void onUploadSucceeded() {
        AppPreferences.sharedPreferences(context).edit().putString(KEY_UPLOAD_STATE, UPLOAD_SUCCEEDED).apply();
    }

    public void onUploadFailed() {
        AppPreferences.sharedPreferences(context).edit().putString(KEY_UPLOAD_STATE, UPLOAD_FAILED).apply();
    }
}
