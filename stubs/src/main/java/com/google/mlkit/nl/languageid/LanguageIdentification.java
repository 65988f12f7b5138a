// Stand-in for ML Kit's on-device language identification (com.google.mlkit:language-id), which no
// registry here serves. It has no language model: every text is answered "und" (undetermined), the
// answer ML Kit gives when it cannot tell the language.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LanguageIdentification {

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }

    public static final class LanguageIdentifier {
        public static final String UNDETERMINED_LANGUAGE_TAG = "und";

        public Task<String> identifyLanguage(String text) {
            return Tasks.forResult(UNDETERMINED_LANGUAGE_TAG);
        }
    }
}
