// Stand-in for the app's backend: the scripts of part core (../shared/jobs/core.md), on the shared stores of Backend.
package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.arr;
import static backend.Json.obj;

final class CoreScripts {
    private CoreScripts() {}

    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        // Pre-signup steps (PreUserLogger) and analytics events (AnalyticsTracker), kept in b.analytics; replies are
        // not read.
        b.on("public/log_pre_user.php", r -> {
            b.analytics.add(obj("name", "pre_user", "value", r.p("action"), "user_id", r.p("user_id")));
            return obj("result", 1);
        });
        b.on("app/user_analytic.php", r -> {
            b.analytics.add(obj("name", r.p("name"), "value", r.p("value"), "user_id", r.p("user_id")));
            return obj("result", 1);
        });
        // Translation (TextTranslator's GET translate_a/single {sl, tl, q}): word by word from the dictionary of content
        // "translation_words" (a row a language pair: from, to, words); words it doesn't hold stay. Read as [[[text, q]]].
        b.open("translate_a/single", r -> {
            Map<String, Object> words = new HashMap<>();
            for (Map<String, Object> d : b.content("translation_words").where(x -> r.p("sl").equals(x.get("from")) && r.p("tl").equals(x.get("to"))))
                words.putAll((Map<String, Object>) d.get("words"));
            Matcher m = Pattern.compile("\\p{L}+").matcher(r.p("q"));
            StringBuilder out = new StringBuilder();
            while (m.find())
                m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(words.getOrDefault(m.group().toLowerCase(), m.group()))));
            m.appendTail(out);
            return arr(arr(arr(out.toString(), r.p("q"))));
        });
    }
}
