// Stand-in for ML Kit's on-device language identification (com.google.mlkit:language-id), which no
// registry here serves. No language model: it counts the text's words found in small word lists of
// Indonesian ("id") and English ("en") and answers the language with more of them, or "und"
// (undetermined, as ML Kit answers) when it finds none.
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {

    private LanguageIdentification() {
    }

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
