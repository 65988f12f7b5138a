// Stand-in for the app's backend: the scripts of part live (../shared/jobs/live.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class LiveScripts {
    private LiveScripts() {}

    static void register(Backend b) {
    }
}
