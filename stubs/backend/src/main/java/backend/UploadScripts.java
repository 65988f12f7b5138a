// Stand-in for the app's backend: the scripts of part upload (../shared/jobs/upload.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class UploadScripts {
    private UploadScripts() {}

    static void register(Backend b) {
    }
}
