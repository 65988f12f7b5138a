// Stand-in for the app's backend: the scripts of part video (../shared/jobs/video.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class VideoScripts {
    private VideoScripts() {}

    static void register(Backend b) {
    }
}
