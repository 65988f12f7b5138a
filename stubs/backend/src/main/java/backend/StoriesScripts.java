// Stand-in for the app's backend: the scripts of part stories (../shared/jobs/stories.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class StoriesScripts {
    private StoriesScripts() {}

    static void register(Backend b) {
    }
}
