package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.MimeTypeMap;

import app.util.MessengerSettings;

/**
 * Where downloaded chat media lives on the device, kept in the "sestyc" preferences (the image
 * downloader keeps its paths there as image_uri_&lt;name&gt;), and whether received media is fetched
 * automatically.
 */
public class DownloadSettings {

    final Context context;

    public DownloadSettings(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    /**
     * Auto-download follows the messenger's auto-save switch in the settings screen.
     */
    public boolean isAutoDownloadEnabled() {
        return new MessengerSettings(context).isAutoSaveEnabled();
    }

    /**
     * Local path of a chat file downloaded earlier, keyed by its URL or name; "" when it was never
     * downloaded.
     */
    public String getDownloadPath(String fileUrl) {
        return prefs().getString("file_uri_" + fileUrl, "");
    }

    public void saveDownloadPath(String fileUrl, String path) {
        prefs().edit().putString("file_uri_" + fileUrl, path).apply();
    }

    /**
     * Same store as getDownloadPath, for callers that key by file name.
     */
    public String getFilePath(String fileName) {
        return getDownloadPath(fileName);
    }

    public void saveFilePath(String fileName, String path) {
        saveDownloadPath(fileName, path);
    }

    /**
     * Where a received voice note was fetched from, keyed by its name.
     */
    public void saveVoiceFilePath(String voiceName, String path) {
        prefs().edit().putString("voice_uri_" + voiceName, path).apply();
    }

    public void saveVideoPath(String videoName, String path) {
        prefs().edit().putString("video_uri_" + videoName, path).apply();
    }

    /**
     * MIME type from the file's extension, or null when the extension is unknown (the caller then
     * says the file cannot be opened).
     */
    public String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
