// Stand-in for the app's backend: the scripts of part lifestyle (../shared/jobs/lifestyle.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class LifestyleScripts {
    private LifestyleScripts() {}

    static void register(Backend b) {
    }
}
