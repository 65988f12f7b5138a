package app.session;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a video file to the media server and answers the server's text, blocking: call it off the
 * main thread. POST https://upload.example/upload/uploadVideo, multipart, the file in the part
 * "myFile" (as UploadVideoLoadingActivity does); the reply is JSON {result, video_name, message}.
 * A missing file, a network error or a non-2xx status answers a text starting with "failed",
 * which is no JSON, so callers take their failure path. upload and uploadVideo are the same.
 */
public class VideoUploader {

    public static final String UPLOAD_URL = "https://upload.example/upload/uploadVideo";

    private static OkHttpClient client;

    public String upload(String videoPath) {
        if (videoPath == null) return "failed : videoPath is null";
        File file = new File(videoPath);
        if (!file.isFile()) return "failed : file not found";

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("myFile", file.getName(), RequestBody.create(MediaType.parse(getMimeType(file)), file))
                .build();
        Request request = new Request.Builder().url(UPLOAD_URL).post(body).build();
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
            return "failed : response code " + response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return "failed";
        }
    }

    public String uploadVideo(String videoPath) {
        return upload(videoPath);
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "video/mp4";
    }
}
