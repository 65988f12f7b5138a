// Stand-in for ML Kit's language identifier (com.google.mlkit:language-id), which no registry here serves; see
// LanguageIdentification.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Locale;

public final class LanguageIdentifier implements java.io.Closeable {
    public static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private static final List<String> INDONESIAN = List.of("yang", "dan", "di", "ke", "dari", "ini", "itu", "saya",
            "aku", "kamu", "tidak", "ada", "dengan", "untuk", "selamat", "pagi", "malam", "teman", "terima", "kasih");
    private static final List<String> ENGLISH = List.of("the", "a", "an", "and", "of", "to", "in", "at", "is", "are",
            "i", "you", "my", "this", "that", "with", "for", "good", "morning", "night");

    public Task<String> identifyLanguage(String text) {
        int id = 0, en = 0;
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
            if (INDONESIAN.contains(w)) id++;
            if (ENGLISH.contains(w)) en++;
        }
        return Tasks.forResult(id + en == 0 ? UNDETERMINED_LANGUAGE_TAG : id > en ? "id" : "en");
    }

    /** Nothing is held: no model is loaded. */
    @Override
    public void close() {
    }
}
