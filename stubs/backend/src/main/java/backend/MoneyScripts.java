// Stand-in for the app's backend: the scripts of part money (../shared/jobs/money.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class MoneyScripts {
    private MoneyScripts() {}

    static void register(Backend b) {
    }
}
