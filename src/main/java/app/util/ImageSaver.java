/*
 * Writes bitmaps as quality-100 JPEG files into the app's cache directory and passes each written
 * file to MediaFileScanner. A name is either a timestamp with or without a fixed prefix, or a name
 * supplied by the caller. saveBitmap returns a path string even when writing failed, while the two
 * Uri methods return null on failure.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ImageSaver {

    private final Context context;
    private final String woiloFolder = "/Woilo";
    private final String videosFolder = "/Woilo Videos";

    public ImageSaver(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Hands the file on by constructing a MediaFileScanner for it.
     */
    private void notifyMediaScanner(File file) {

        MediaFileScanner scanner = new MediaFileScanner(context, file);

    }

    public String saveBitmap(Bitmap bitmap) {

        long photoDate = System.currentTimeMillis();

        // Second resolution: the name is 14 digits plus .jpg, so two saves in the same second get
        // the same name and the later one overwrites the earlier.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String photoDateText = dateFormat.format(photoDate);

        String photoName = photoDateText + ".jpg";

        // Converting to a file Uri and back gives the same absolute path under getCacheDir.
        File photoFile = new File(Uri.fromFile(new File(context.getCacheDir(), photoName)).getPath());

        // try-with-resources closes the stream once more after the explicit close; closing a
        // FileOutputStream twice has no further effect.
        try (FileOutputStream fos = new FileOutputStream(photoFile)) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            notifyMediaScanner(photoFile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned whether or not the write succeeded; an exception only prints its stack trace.
        return Uri.fromFile(photoFile).getPath();

    }

    public Uri saveEditorImage(Bitmap bitmap) {

        long photoDate = System.currentTimeMillis();

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String photoDateText = dateFormat.format(photoDate);

        String photoName = "sestyc_editor_" + photoDateText + ".jpg";

        File photoFile = new File(Uri.fromFile(new File(context.getCacheDir(), photoName)).getPath());

        try (FileOutputStream fos = new FileOutputStream(photoFile)) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            notifyMediaScanner(photoFile);
            return Uri.fromFile(photoFile);

        } catch (Exception e) {
            e.printStackTrace();
            // null tells the caller that the image was not written.
            return null;
        }

    }

    /**
     * imageName is used exactly as given, so it must include its extension, and an existing cache
     * file with that name is replaced.
     */
    public Uri saveBitmapAs(Bitmap bitmap, String imageName) {

        File photoFile = new File(Uri.fromFile(new File(context.getCacheDir(), imageName)).getPath());

        try (FileOutputStream fos = new FileOutputStream(photoFile)) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            notifyMediaScanner(photoFile);

            return Uri.fromFile(photoFile);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
