// Stand-in for the app's backend: the scripts of part chat (../shared/jobs/chat.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class ChatScripts {
    private ChatScripts() {}

    static void register(Backend b) {
    }
}
