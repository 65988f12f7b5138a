package com.daltetec.sestyc.background_prefetch;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The media that FetchMediaImageService and FetchMediaVideoService downloaded ahead of time, kept
 * under the app's files folder by file name: display pictures in displayPictureDirectory, full
 * images in imageDirectory, compressed images in imageCompressedDirectory, story images in
 * storyImageCompressedDirectory and videos in videoDirectory. The screens ask here first and load
 * from the network when nothing is cached.
 */
public class ImageCache {

    /**
     * Each folder is trimmed down to this many bytes, oldest files first.
     */
    private static final long MAX_FOLDER_BYTES = 100L * 1024 * 1024;

    /**
     * The folder of a file type, as FetchMediaImageService names it: 1 display pictures, 2 story
     * images, 3 compressed images, 0 or any other value the full images.
     */
    private static String imageFolder(int fileType) {
        if (fileType == 1) {
            return "displayPictureDirectory";
        } else if (fileType == 2) {
            return "storyImageCompressedDirectory";
        } else if (fileType == 3) {
            return "imageCompressedDirectory";
        } else {
            return "imageDirectory";
        }
    }

    /**
     * The downloaded file, or null when it is not there (or the name is empty or leaves the
     * folder, such as "../x").
     */
    private static File cachedFile(Context context, String folderName, String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        try {
            File folder = new File(context.getFilesDir(), folderName);
            File file = new File(folder, fileName);
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                return null;
            }
            return file.isFile() && file.length() > 0 ? file : null;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cached copy of an image of the given file type (see imageFolder), or null.
     */
    public static File getCachedImage(Context context, String fileName, int fileType) {
        return cachedFile(context, imageFolder(fileType), fileName);
    }

    /**
     * The cached copy of a video, or null.
     */
    public static File getCachedVideo(Context context, String fileName) {
        return cachedFile(context, "videoDirectory", fileName);
    }

    /**
     * Media is fetched ahead only on a network that is not metered, so prefetching never spends
     * the user's mobile data.
     */
    public static boolean isCachingEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected()
                && !connectivityManager.isActiveNetworkMetered();
    }

    /**
     * Deletes the oldest files of each cache folder until the folder holds at most
     * MAX_FOLDER_BYTES.
     */
    public static void trimCache(Context context) {
        String[] folders = {"displayPictureDirectory", "imageDirectory", "imageCompressedDirectory",
                "storyImageCompressedDirectory", "videoDirectory"};
        for (String folderName : folders) {
            File[] files = new File(context.getFilesDir(), folderName).listFiles();
            if (files == null) {
                continue;
            }
            List<File> sorted = new ArrayList<>(Arrays.asList(files));
            sorted.sort(Comparator.comparingLong(File::lastModified));
            long total = 0;
            for (File file : sorted) {
                total += file.length();
            }
            for (File file : sorted) {
                if (total <= MAX_FOLDER_BYTES) {
                    break;
                }
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }
}
