package com.daltetec.sestyc.Story;

import android.content.Context;
import android.util.Base64;

import app.story.StoryImageStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The story image being edited, as the Base64 text of its JPEG bytes. The image is the file
 * whose path app.story.StoryImageStore keeps (saveStoryImage). load reads it; getImageString and
 * getEncodedImage answer what was read, reading first if nothing was. "" when there is no image.
 */
public class ImageStore {

    final Context context;
    private String encodedImage;

    public ImageStore(Context context) {
        this.context = context;
    }

    public void load() {
        encodedImage = "";
        String path = new StoryImageStore(context).getStoryImagePath();
        if (path == null || path.length() == 0) return;
        File file = new File(path);
        if (!file.isFile()) return;
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream input = new FileInputStream(file)) {
            int offset = 0;
            while (offset < bytes.length) {
                int read = input.read(bytes, offset, bytes.length - offset);
                if (read < 0) break;
                offset += read;
            }
            encodedImage = Base64.encodeToString(bytes, 0, offset, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getImageString() {
        if (encodedImage == null) load();
        return encodedImage;
    }

    public String getEncodedImage() {
        return getImageString();
    }
}
