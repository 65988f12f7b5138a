package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one image file to the media server:
 * {@code ImageUploader.create(ctx).setFilePath(path).setContentTypeQuery(type).setListener(cb).upload()}.
 *
 * Route: POST https://upload.example/upload/uploadImage?type=&lt;content type&gt; as
 * multipart/form-data with the file in the part "myFile" (as upload/uploadVideo takes videos).
 * The content type says where the file is kept: "content" (post, chat, story images and video
 * thumbnails: content-file/ and compressed-image/), "display_picture" (display-picture/ and
 * compressed-display-picture/), "rewarded_task_proof".
 * Reply: JSON {"result": 1, "file_name": "&lt;stored file name&gt;"}; any other result, a
 * non-2xx status, a reply that is not JSON or a network error is a failure.
 *
 * The upload runs off the main thread; the listener is called on the main thread.
 */
public class ImageUploader {

    public static final String UPLOAD_URL = "https://upload.example/upload/uploadImage";

    public interface ImageUploadCallback {
        /**
         * @param imageName the name the server stored the image under
         */
        void onSuccess(String imageName);

        void onFailure();
    }

    private static OkHttpClient client;

    private final Context context;
    private String filePath;
    private String contentTypeQuery = "content";
    private ImageUploadCallback listener;

    private ImageUploader(Context context) {
        this.context = context;
    }

    public static ImageUploader create(Context context) {
        return new ImageUploader(context);
    }

    public ImageUploader setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ImageUploader setContentTypeQuery(String contentTypeQuery) {
        this.contentTypeQuery = contentTypeQuery;
        return this;
    }

    public ImageUploader setListener(ImageUploadCallback listener) {
        this.listener = listener;
        return this;
    }

    public void upload() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            mainHandler.post(this::deliverFailure);
            return;
        }

        RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(file)), file);
        postFile(UPLOAD_URL, contentTypeQuery, file.getName(), fileBody, name -> {
            if (name != null) {
                if (listener != null) listener.onSuccess(name);
            } else {
                deliverFailure();
            }
        });
    }

    /**
     * Posts one file as the multipart part "myFile" to uploadUrl?type=contentType and hands the
     * stored name from a {"result": 1, "file_name": ...} reply to done on the main thread, or null
     * on any failure. FileUploader sends chat files the same way.
     */
    static void postFile(String uploadUrl, String contentType, String fileName, RequestBody fileBody,
                         Consumer<String> done) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("myFile", fileName, fileBody)
                .build();
        HttpUrl url = HttpUrl.get(uploadUrl).newBuilder()
                .addQueryParameter("type", contentType)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mainHandler.post(() -> done.accept(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String storedName = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject reply = new JSONObject(response.body().string());
                        if (reply.getInt("result") == 1) {
                            storedName = reply.getString("file_name");
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                final String name = storedName;
                mainHandler.post(() -> done.accept(name));
            }
        });
    }

    private void deliverFailure() {
        if (listener != null) listener.onFailure();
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
        return type != null ? type : "image/jpeg";
    }
}
