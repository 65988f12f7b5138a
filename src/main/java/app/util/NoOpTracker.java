package app.util;

public class NoOpTracker {

    /**
     * Both arguments are ignored, so calls have no side effects.
     */
    public static void log(String msg, String value) {
        // Intentionally does nothing.
    }
}
