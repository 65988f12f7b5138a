package app.session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a recorded voice message to the media server and answers the name it was stored under,
 * blocking: call it off the main thread. POST https://upload.example/upload/uploadVoice, multipart,
 * the file in the part "myFile" (as VideoUploader); the reply is JSON {result, file_name}, and the
 * voice is then fetched from audio_file/&lt;name&gt;. A missing file, a network error, a non-2xx
 * status or another reply answers a text starting with "failed".
 */
public class VoiceUploader {

    public static final String UPLOAD_URL = "https://upload.example/upload/uploadVoice";

    private static OkHttpClient client;

    public String uploadVoice(String voicePath) {
        if (voicePath == null) return "failed : voicePath is null";
        File file = new File(voicePath);
        if (!file.isFile()) return "failed : file not found";

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("myFile", file.getName(), RequestBody.create(MediaType.parse("audio/3gpp"), file))
                .build();
        Request request = new Request.Builder().url(UPLOAD_URL).post(body).build();
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                JSONObject reply = new JSONObject(response.body().string());
                if (reply.getInt("result") == 1) {
                    return reply.getString("file_name");
                }
            }
            return "failed : response code " + response.code();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "failed";
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
