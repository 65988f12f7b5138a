package app.cache;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last home feed response in an app-private file, beside the HOME_SCREEN_DATA_JSON
 * preference copy the home screen falls back to. Each save replaces the file.
 */
public class HomeDataCache {

    private static final String HOME_DATA = "home_screen_data.json";

    private HomeDataCache() {
    }

    /**
     * A failed write is only logged; the feed on screen does not depend on it.
     */
    public static void save(String json, Context context) {
        if (context == null || json == null) return;
        // MODE_PRIVATE truncates, so the response replaces the one stored before.
        try (FileOutputStream fos = context.openFileOutput(HOME_DATA, Context.MODE_PRIVATE)) {
            fos.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
