// Stand-in for the app's backend: the scripts of part feed (../shared/jobs/feed.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class FeedScripts {
    private FeedScripts() {}

    static void register(Backend b) {
    }
}
