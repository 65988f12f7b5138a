// Stand-in for the app's backend: the scripts of part profile (../shared/jobs/profile.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class ProfileScripts {
    private ProfileScripts() {}

    static void register(Backend b) {
    }
}
