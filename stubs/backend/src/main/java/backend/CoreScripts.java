// Stand-in for the app's backend: the scripts of part core (../shared/jobs/core.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class CoreScripts {
    private CoreScripts() {}

    static void register(Backend b) {
    }
}
