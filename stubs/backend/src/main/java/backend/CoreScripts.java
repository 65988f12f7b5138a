// Stand-in for the app's backend: the scripts of part core (../shared/jobs/core.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class CoreScripts {
    private CoreScripts() {}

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
    }
}
