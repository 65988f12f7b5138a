package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads one file sent in a chat to the media server:
 * {@code FileUploader.create(ctx).setUri(uri).setContentTypeQuery("chat").setListener(cb).upload()}.
 *
 * Route: POST https://upload.example/upload/uploadFile?type=&lt;content type&gt; as
 * multipart/form-data with the file in the part "myFile", like ImageUploader. The stored file is
 * then fetched from documents/chat/&lt;name&gt; (FileDownloader).
 * Reply: JSON {"result": 1, "file_name": "&lt;stored file name&gt;"}; any other result, a non-2xx
 * status, a reply that is not JSON, an unreadable Uri or a network error is a failure.
 *
 * The upload runs off the main thread; the listener is called on the main thread.
 */
public class FileUploader {

    public static final String UPLOAD_URL = "https://upload.example/upload/uploadFile";

    public interface UploadCallback {
        void onFailure();

        /**
         * @param uploadedFileUrl the name the server stored the file under
         */
        void onSuccess(String uploadedFileUrl);
    }

    private final Context context;
    private Uri uri;
    private String contentTypeQuery = "chat";
    private UploadCallback listener;

    private FileUploader(Context context) {
        this.context = context;
    }

    public static FileUploader create(Context context) {
        return new FileUploader(context);
    }

    public FileUploader setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public FileUploader setContentTypeQuery(String contentTypeQuery) {
        this.contentTypeQuery = contentTypeQuery;
        return this;
    }

    public FileUploader setListener(UploadCallback listener) {
        this.listener = listener;
        return this;
    }

    public void upload() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Uri uri = this.uri;
        final String contentTypeQuery = this.contentTypeQuery;
        new Thread(() -> {
        byte[] data = uri == null ? null : readAll(uri);
        if (data == null || data.length == 0) {
            mainHandler.post(this::deliverFailure);
            return;
        }

        String mimeType = context.getContentResolver().getType(uri);
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"), data);
        String fileName = FileUtils.getFileNameForUri(context, uri);
        mainHandler.post(() -> ImageUploader.postFile(UPLOAD_URL, contentTypeQuery, fileName, fileBody, name -> {
            if (name != null) {
                if (listener != null) listener.onSuccess(name);
            } else {
                deliverFailure();
            }
        }));
        }).start();
    }

    private byte[] readAll(Uri source) {
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyStream(in, out);
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void deliverFailure() {
        if (listener != null) listener.onFailure();
    }
}
