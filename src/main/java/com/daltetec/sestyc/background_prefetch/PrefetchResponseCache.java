package com.daltetec.sestyc.background_prefetch;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The last prefetched home screen and explore responses, each kept whole in an app-private file.
 * Every save replaces the file before.
 */
public class PrefetchResponseCache {

    private static final String HOME_RESPONSE = "prefetch_home_screen.json";
    private static final String EXPLORE_RESPONSE = "prefetch_explore.json";

    private PrefetchResponseCache() {
    }

    public static void saveHomeResponse(String response, Context context) {
        save(context, HOME_RESPONSE, response);
    }

    public static void saveExploreResponse(String response, Context context) {
        save(context, EXPLORE_RESPONSE, response);
    }

    /**
     * A failed write is only logged; the prefetch goes on without it.
     */
    private static void save(Context context, String fileName, String response) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(response.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
